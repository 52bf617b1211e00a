package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.bing.json;

import java.util.List;

/**
 * JSON object "resourceSets" embedded into bing JSON response (mapMetadata type).
 * <p/>
 */
public class BingJsonResourceSet
{
   /**
    * JSON object "resources" embedded into the resource set.
    */
   private List<BingJsonResource> resources;

   /**
    * @return the resources
    */
   public List<BingJsonResource> getResources()
   {
      return this.resources;
   }

   /**
    * @param resources : the resources to set
    */
   public void setResources(List<BingJsonResource> resources)
   {
      this.resources = resources;
   }

   /**
    * Lists the resources one per line, each through its own toString, and ends with a line break.
    */
   @Override
   public String toString()
   {
      final StringBuilder builder = new StringBuilder();
      builder.append("resources : {");
      builder.append("\n");
      if (this.resources != null)
      for (BingJsonResource resource : this.resources)
      {
         builder.append("\t resource");
         builder.append(": ");
         builder.append(resource);
         builder.append("\n");
      }
      builder.append("}");
      builder.append("\n");

      return builder.toString();
   }
}
