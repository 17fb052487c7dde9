/*
 * Parses a pushed XML fragment into a tree of PContent objects. parseNodes wraps the fragment in a
 * GBK-declared root element and builds a DOM. It then passes each "p" element to parseNode, which
 * recurses through the element's children. getNodeText supplies a node's text only when that text
 * is its sole child.
 */
package com.tencent.mtt.browser.push;

import com.tencent.mtt.browser.push.content.PContent;
import com.tencent.mtt.browser.push.content.PContentGroup;
import com.tencent.mtt.browser.push.content.PContentItem;
import com.tencent.mtt.browser.push.content.PContentText;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PushXmlParser
{
	
    /**
     * Returns null when the XML cannot be parsed or contains no "p" element. getElementsByTagName
     * finds "p" elements at any depth in document order. A "p" nested inside another "p" is
     * therefore returned here as its own entry and also added as a child by parseNode. If
     * parseNode throws partway, the inner catch returns the list built so far.
     */
    public static List<PContent> parseNodes(String strContent) throws Exception
    {
		String strXml = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
		String strHeader = "<root>";
		strHeader = strXml + strHeader + strContent;
		strHeader = strHeader + "</root>";  
		System.out.println("[parse] strContent:" + strContent);

		try {		
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                // The bytes are encoded as GBK to match the encoding named in the XML declaration,
                // so the parser decodes non-ASCII text correctly.
                ByteArrayInputStream stream = new ByteArrayInputStream(strHeader.getBytes("GBK"));
                Document document = builder.parse(stream);
                
                NodeList nodes = document.getElementsByTagName("p");
                if(nodes.getLength()<=0) return null;
                            
                ArrayList<PContent> ret = new ArrayList<PContent>();
                
                try {
	                for(int i=0; i< nodes.getLength(); i++)
	                {
	                    Node node = nodes.item(i);
	                    
	                    PContent subnode = parseNode(node);
	                    
	                    ret.add(subnode);
	                }
                } catch (Exception e) {
                	
                }
		                
                return ret;

		} catch (Exception e) {
		} 
		
		return null;
    }
    
    
    /**
     * Only the tag names "p", "txt" and "star" produce objects; any other name, including
     * "#comment" for comment nodes, returns null. Each attribute is copied into the object with
     * putExtra.
     */
    private static PContent parseNode(Node node)
    {
        String nodeName = node.getNodeName();
        
        System.out.println("[getNodeInfo] node Name:" + nodeName);
        if(nodeName == null) return null;
        
  		PContent ret = null;
        
        if(nodeName.equals("p")) ret = new PContentGroup();
        else if(nodeName.equals("txt")) ret = new PContentText();
        else if(nodeName.equals("star")) ret = new PContentItem();
        
        if(ret == null) return ret;  
        
        ret.setUrl(nodeName);
        ret.url = getNodeText(node);
        
          
        System.out.println("[getNodeInfo] node Value:" + getNodeText(node));
          
        NamedNodeMap map = node.getAttributes();

                    
        if(map != null) {
            System.out.println("[getNodeInfo] attributes length:"+map.getLength());
            
            for(int i=0;i<map.getLength();i++)
            {
              System.out.println("[getNodeInfo] node attributes "+i+" name:"+map.item(i).getNodeName()+", value:"+map.item(i).getNodeValue());
              ret.putExtra(map.item(i).getNodeName(), map.item(i).getNodeValue());
            }
        }            

        NodeList childList = node.getChildNodes();
        
        for(int i=0; i< childList.getLength(); i++)
        {
            Node childNode = childList.item(i);
            // Every non-text child is recursed, and a null result for an unrecognized child is
            // still passed to addChild.
            if(childNode.getNodeType() != Node.TEXT_NODE)
            {
                ret.addChild(parseNode(childNode));
            }
        }
        
        return ret;
        
    }   
    
    /**
     * Returns text only when the node has exactly one child and that child is a text node. For
     * example, <txt>hi</txt> gives "hi", while <p>a<txt/></p> has two children and gives null.
     */
    private static String getNodeText(Node node) { 
        if(node!=null)
        {
            NodeList children = node.getChildNodes(); 
            if(children.getLength()==1) { 
                Node child = children.item(0); 
                if(child!=null && !child.hasChildNodes() && child.getNodeType()==Node.TEXT_NODE) 
                    return child.getNodeValue(); 
            } 
        }
        return null; 
    } 

	
}
