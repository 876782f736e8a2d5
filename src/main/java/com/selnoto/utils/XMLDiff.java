/*
 * Compares two XML documents for structural equality while ignoring differences in whitespace.
 * Both inputs are parsed into DOM trees, and their root elements are walked together recursively.
 * Two nodes match when their type and name agree. For elements, the attributes and the non-blank
 * children must also match. For text-like nodes, the whitespace-separated tokens must match. The
 * first mismatch is printed to standard output, and the result is false.
 */
package com.selnoto.utils;

import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLDiff {

    public static boolean compareURIs(String uri1, String uri2){
		InputSource input = new InputSource(uri1);
		InputSource output = new InputSource(uri2);
	
		return compareInputSource(input, output);
    }
	
    /**
     * Each input gets its own parser so that both documents can be held at once; an I/O or parse
     * failure is printed and yields false rather than propagating.
     */
    public static boolean compareInputSource(InputSource input, InputSource output){
		boolean returnValue = false;
		DOMParser parser = null;
		DOMParser outputParser = null;
	
		try{
			parser = new DOMParser();
			outputParser = new DOMParser();
			
			parser.parse(input);
			outputParser.parse(output);
			
		    returnValue = compareDocuments(parser.getDocument(), outputParser.getDocument());
		}catch(IOException e){
			System.out.println("io error" + e);
		}catch(SAXException e){
			System.out.println("io error" + e);
		}
	
		return returnValue;	
    }

    public static boolean compareDocuments(Document document, Document output){
		Element eld1 = document.getDocumentElement();
		Element eld2 = output.getDocumentElement();
	
		// A missing root on either side counts as unequal, so two empty documents never match.
		if(eld1 != null && eld2 != null){
	    		return compareNodes(eld1, eld2);
		}
	
		return false;
    }

    /**
     * Node types not handled by the switch below, such as comments or processing instructions,
     * match once type and name agree.
     */
    public static boolean compareNodes(Node n1, Node n2){
		// types match?
		if(n1.getNodeType()!=n2.getNodeType()){ 
			System.out.println("type differ: <" + n1.getNodeName() + ">");
			return false; 
		}
		
		// names match?
		short type = n1.getNodeType();
	
		String n1Name = n1.getNodeName();
		String n2Name = n2.getNodeName();
	
		if(!n1Name.equals(n2Name)){ 
			System.out.println("name differ: <" + n1Name+ "(1)> != <" + n2Name+"(2)>" ); 
			return false; 
		}
	
		switch(type){
			case Node.ELEMENT_NODE: {
				// attributes match?
				NamedNodeMap n1Attributes = n1.getAttributes();
				NamedNodeMap n2Attributes = n2.getAttributes();
			
				if(!compareAttributes(n1Attributes,n2Attributes)){ 
					System.out.println("atributes differ: <" + n1Name+ ">" ); 
					return false; 
				}
			
				// children match too?
				NodeList n1Children = n1.getChildNodes();
				NodeList n2Children = n2.getChildNodes();
			
				if(n1Children == null || n2Children == null) return false;
				
				int n1Length = n1Children.getLength(); 
				int n2Length = n2Children.getLength(); 
				
				// Two cursors advance independently so that whitespace-only text nodes can be
				// skipped on either side. For example, children [ws, a, ws] and [a] still pair a
				// with a.
				int i = 0, j=0;
				while( i < n1Length && j<n2Length){
					if (isEmptyTextNode(n1Children.item(i))) {
						i += 1;
						continue;
					}
					if (isEmptyTextNode(n2Children.item(j))) {
						j += 1;
						continue;
					}
				
					if(!compareNodes(n1Children.item(i), n2Children.item(j))) return false;			
					i += 1;
					j += 1;
				}
	
				// After one list runs out, the rest of the other list may only contain blank text;
				// anything else means one element has extra children.
				while (i<n1Length) {
					if (!isEmptyTextNode(n1Children.item(i))){
						System.out.println( "More subelements: <" + n1Name + "(1)>");
						return false;
					}
					i += 1;
				}
				while (j<n2Length) {
					if (!isEmptyTextNode(n2Children.item(j))){
						System.out.println( "More subelements: <" + n2Name + "(2)>");
						return false;
					}
					j += 1;
				}
				break;
			}
			
			case Node.ATTRIBUTE_NODE:
			case Node.CDATA_SECTION_NODE:	     
				// check that the data of each node is the same
				if(!compareText(n1.getNodeValue(), n2.getNodeValue())) return false;
				break;
			case Node.TEXT_NODE:
				// check that the data of each node is the same
				if(!compareText(n1.getNodeValue(), n2.getNodeValue())) return false;
				break;
			
			case Node.ENTITY_REFERENCE_NODE:
				NodeList dn1Children = n1.getChildNodes();
				NodeList dn2Children = n2.getChildNodes();
			
				// If either child list is null, the entity references are treated as equal.
				if(dn1Children == null || dn2Children == null) break;
			
				int dn1Length = dn1Children.getLength();
				// Unlike element children, entity reference children are compared by exact count
				// and position, with no skipping of blank text.
				if(dn1Length != dn2Children.getLength()){
					System.out.println("number of sub elements differ: <" + n1Name+ ">" );
					return false; 
				}
			
				for(int i=0; i<dn1Length; i++){
					if(!compareNodes(dn1Children.item(i), dn2Children.item(i))) return false;
				}
				break;
	    }

		return true;
    }
	
    /**
     * compare two attribute maps
     */
    static boolean compareAttributes(NamedNodeMap n1Attributes, NamedNodeMap n2Attributes){
		int n1Length = n1Attributes.getLength();
		int n2Length = n2Attributes.getLength();
	
		if(n1Length != n2Length) return false;
		
	
		for(int i=0; i<n1Length; i++){
			Node n1Attr = n1Attributes.item(i);
			// Attributes are found by namespace URI and local name, so attribute order does not
			// matter.
			Node n2Attr = n2Attributes.getNamedItemNS(n1Attr.getNamespaceURI(),n1Attr.getLocalName());
			
			if (n2Attr == null) {
				System.out.println("Can't find attributes '" + n1Attr.getLocalName() + "'" );
				return false;
			}
			
			
			if(!compareText(n1Attr.getNodeValue(), n2Attr.getNodeValue())) return false;
	
			// Removing the matched attribute shrinks the second element's map, so the second
			// document is changed by the comparison.
			n2Attributes.removeNamedItemNS(n1Attr.getNamespaceURI(),n1Attr.getLocalName());
		}
		
		return true;
    }
    
    /**
     * Runs of whitespace act as separators, so "a  b\n" equals " a b", but "ab" does not equal "a
     * b".
     */
    static boolean compareText(String n1Text, String n2Text){
		StringTokenizer n1Token = new StringTokenizer(n1Text);
		StringTokenizer n2Token = new StringTokenizer(n2Text);
	
		while(n1Token.hasMoreTokens() && n2Token.hasMoreTokens()){
			if(!(n1Token.nextToken().equals(n2Token.nextToken()))) return false;
		}
		// Leftover tokens on either side mean one text is a longer version of the other.
		if (n1Token.hasMoreTokens() || n2Token.hasMoreTokens()) return false;
	
		return true;
    }

 
    /**
     * Only a TEXT_NODE made entirely of whitespace counts as empty; CDATA sections are never
     * skipped.
     */
    static boolean isEmptyTextNode(Node node) {
        if (node.getNodeType() != Node.TEXT_NODE) return false;
        
        StringTokenizer token = new StringTokenizer(node.getNodeValue());
      
        return !token.hasMoreTokens();
    }

    public static void main(String[] args){
		// Expects two URI arguments, given as system identifiers, and prints whether the two
		// documents match.
		boolean result = compareURIs(args[0], args[1]);
	
		System.out.println("done: " + result);
    }
}
