/*
 * Flattens an XML reply into one delimited string. A RESPONSE child of the root adds its result
 * code, the caller's ulno and, on an OK result, the record count. A FEATURES child adds a
 * $$-prefixed x,y pair for each feature, followed by ||-prefixed field values. The root's children
 * are visited in document order, so the string follows the element order of the reply.
 */
package fz.tools;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {   
    
	/**
	 * getNamedItem returns null for an absent attribute, so a RESPONSE without result, an OK
	 * response without maxrecord, or a feature or field without its coordinates or value ends in a
	 * NullPointerException.
	 */
	public String parseXML(String xml,String ulno) {
DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder db = null; 
		Document doc = null;
		try {
			// keep external entities and DTDs from being loaded
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			// Every parser failure is rethrown unchecked, with the original exception as its
			// cause.
			throw new IllegalArgumentException(e);
		} catch (SAXException e) {
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		
		// A reply that does not parse fails above with the parser's own message.
		Element element = doc.getDocumentElement();
		NodeList nodes = element.getChildNodes();
		StringBuffer pxml=new StringBuffer();
		for(int i=0;i<nodes.getLength();i++){
						
			Node res=nodes.item(i);
			String rele=res.getNodeName();
			
			if(rele.equals("RESPONSE")){
				
				NamedNodeMap nm = res.getAttributes();
				String nresult=nm.getNamedItem("result").getNodeValue();
				pxml.append(nresult+"_"+ulno);
				// The check ignores case, so both OK and ok add the count; with maxrecord 0, a
				// trailing $$ marks the empty feature list.
				if(nresult.toLowerCase().equals("ok")){
					String recs=nm.getNamedItem("maxrecord").getNodeValue();
					pxml.append("||"+recs);
					if(recs.equals("0")){
						pxml.append("$$");						
					}
				}
				
			}else if(rele.equals("FEATURES")){
				
				NodeList cnl=res.getChildNodes();
				
				// Every child element is read with centerx and centery. Whitespace text nodes
				// between tags are skipped.
				for(int j=0;j<cnl.getLength();j++){
					
					Node cres=cnl.item(j);
					if(cres.getNodeType()!=Node.ELEMENT_NODE) continue;
					NamedNodeMap nm = cres.getAttributes();
					String zbx=nm.getNamedItem("centerx").getNodeValue();
					String zby=nm.getNamedItem("centery").getNodeValue();
					pxml.append("$$"+zbx+","+zby);
					
					NodeList ccnodeList = cres .getChildNodes();  
				
					for(int k=0;k<ccnodeList.getLength();k++){
						Node ccres=ccnodeList.item(k);
						// Only element children are read, so whitespace text between FIELD tags
						// adds nothing.
						if(ccres.getNodeType()!=Node.ELEMENT_NODE) continue;
	
						NamedNodeMap cnm = ccres.getAttributes();
						String mcv=cnm.getNamedItem("value").getNodeValue();
						pxml.append("||"+mcv);
					}					 
    			}
			}
		}
	
		System.out.println(pxml.toString());
		return pxml.toString();
	} 
	public void parseXML1(String xml){
		
	}
	public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException { 
		
		String dd="<?xml version=\"1.0\" encoding=\"GBK\" standalone=\"no\"?><EASYXML><RESPONSE id=\"qIDGIS510100000000.JCSS_SPJKZY_PdT\" layer=\"GIS510100000000.JCSS_SPJKZY_PT\" maxrecord=\"6\" result=\"OK\"/><FEATURES><FEATURE centerx=\"104.08699999999999\" centery=\"30.652300000000025\" linestr=\"104.08700,30.65230\" type=\"point\"><FIELD name=\"MC\" value=\"04040092水井坊2-较场坝街2号\"/></FEATURE><FEATURE centerx=\"104.04500270800003\" centery=\"30.62444484399998\" linestr=\"104.04500,30.62444\" type=\"point\"><FIELD name=\"MC\" value=\"09020174芳草街2-元通一巷9号东坡菜馆门口\"/></FEATURE><FEATURE centerx=\"104.08640000000003\" centery=\"30.652499999999975\" linestr=\"104.08640,30.65250\" type=\"point\"><FIELD name=\"MC\" value=\"04040003水井坊-均隆街39号\"/></FEATURE><FEATURE centerx=\"104.0874\" centery=\"30.653099999999995\" linestr=\"104.08740,30.65310\" type=\"point\"><FIELD name=\"MC\" value=\"04040087水井坊2-点将台横街60号\"/></FEATURE><FEATURE centerx=\"104.04422499999998\" centery=\"30.62481333300002\" linestr=\"104.04422,30.62481\" type=\"point\"><FIELD name=\"MC\" value=\"09020018芳草街-锦华医院门口\"/></FEATURE><FEATURE centerx=\"104.08710000000002\" centery=\"30.65179999999998\" linestr=\"104.08710,30.65180\" type=\"point\"><FIELD name=\"MC\" value=\"04040097水井坊2-较场坝西街67号1栋墙上\"/></FEATURE></FEATURES></EASYXML>";
		// Prints OK_sss||6 followed by six $$x,y||value groups, one for each FEATURE in the
		// sample.
		new XmlParser().parseXML(dd,"sss");
	}
}
