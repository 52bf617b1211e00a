package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.bing.json;

import java.util.List;

/**
 * Class to deserialize JSON object returned by bing API; MapMetadata case.
 * <p/>
 */
public class BingJsonObject
{
   /**
    * Status code of the Bing response, stored as received; nothing in this class checks it.
    */
   private int statusCode;
   /**
    * JSON object "resourceSets" embedded into bing JSON response.
    */
   private List<BingJsonResourceSet> resourceSets;

   /**
    * @return the statusCode
    */
   public int getStatusCode()
   {
      return this.statusCode;
   }

   /**
    * @param statusCode the statusCode to set
    */
   public void setStatusCode(int statusCode)
   {
      this.statusCode = statusCode;
   }

   /**
    * @return the resourceSets
    */
   public List<BingJsonResourceSet> getResourceSets()
   {
      return this.resourceSets;
   }

   /**
    * @param resourceSets : the resourceSet to set
    */
   public void setResourceSets(List<BingJsonResourceSet> resourceSets)
   {
      this.resourceSets = resourceSets;
   }

   @Override
   public String toString()
   {
      final StringBuilder builder = new StringBuilder();
      builder.append("\n");
      builder.append("statusCode");
      builder.append(": ");
      builder.append(this.getStatusCode());
      builder.append("\n");
      builder.append("resourceSets : {");
      builder.append("\n");
      // Each set is appended through its own toString with no separator between sets, so entries
      // run together unless that text ends with a line break.
      if (this.resourceSets != null)
      for (BingJsonResourceSet resourceSet : this.resourceSets)
      {
         builder.append("\t resourceSet");
         builder.append(": ");
         builder.append(resourceSet);
      }
      builder.append("}");

      return builder.toString();
   }

}
