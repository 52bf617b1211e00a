/*
 * Parses a WMS document with the parent parser, then swaps the result's layers for a fixed pair,
 * each with two named styles. Callers thus see known layer and style names whatever the source
 * holds.
 */
package fr.mellaren.mockup;

import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.Layer;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.Layers;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.Style;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.WMSContentParser;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.WMSObject;

import org.xml.sax.InputSource;

public class WMSContentParserMockup extends WMSContentParser
{

	public WMSContentParserMockup(InputSource source) {
		super(source);	
	}
	
	
	
	
	@Override
	public WMSObject parse()
	{
		// The parent parse runs first, so the source is still read and the rest of its result is
		// kept; only the layers are replaced below.
		WMSObject retour = super.parse();
		Layers layers = new Layers();
		Layer l = new Layer();
		l.setName("layer1");
		l.setTitle("layer title1");
		Style s = new Style();
		s.setName("style1");
		s.setTitle("Style title1");
		
		l.addStyles(s);
		s = new Style();
		s.setName("style2");
		s.setTitle("Style title2");
		l.addStyles(s);
		
		layers.addLayer(l);
		
		
		l = new Layer();
		l.setName("layer2");
		l.setTitle("layer title2");
		s = new Style();
		s.setName("style2 1");
		s.setTitle("Style title2 1");
		l.addStyles(s);
		
		s = new Style();
		s.setName("style2 2");
		s.setTitle("Style title2 2");
		l.addStyles(s);
		
		layers.addLayer(l);
		
		
		retour.setLayers(layers);
		return retour;
	}
}
