package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.bing.json;

import java.util.List;

/**
 * Bing JSON object "resources" embedded into a resource set (mapMetadata type): the tile URL
 * template and the subdomains it may be served from.
 * <p/>
 */
public class BingJsonResource
{
   /**
    * Tile URL template, holding the {subdomain}, {quadkey} and {culture} placeholders.
    */
   private String                   imageUrl;

   /**
    * Subdomains that can replace the {subdomain} placeholder of imageUrl.
    */
   private List<BingJsonSubdomains> imageUrlSubdomains;

   /**
    * @return the imageUrl
    */
   public String getImageUrl()
   {
      return this.imageUrl;
   }

   /**
    * @param imageUrl : the imageUrl to set
    */
   public void setImageUrl(String imageUrl)
   {
      this.imageUrl = imageUrl;
   }

   /**
    * @return the imageUrlSubdomains
    */
   public List<BingJsonSubdomains> getImageUrlSubdomains()
   {
      return this.imageUrlSubdomains;
   }

   /**
    * @param imageUrlSubdomains : the imageUrlSubdomains to set
    */
   public void setImageUrlSubdomains(List<BingJsonSubdomains> imageUrlSubdomains)
   {
      this.imageUrlSubdomains = imageUrlSubdomains;
   }

   @Override
   public String toString()
   {
      final StringBuilder builder = new StringBuilder();
      builder.append("imageUrl");
      builder.append(": ");
      builder.append(this.getImageUrl());
      builder.append(", ");
      builder.append("imageUrlSubdomains");
      builder.append(": ");
      builder.append(this.getImageUrlSubdomains());

      return builder.toString();
   }
}
