package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.bing.json;

/**
 * Bing JSON object embedded into bing JSON response (mapMetadata type).
 * <p/>
 */
public class BingJsonSubdomains
{
   /**
    * The subdomain.
    */
   String                subdomain;

   /**
    * @param subdomain : subdomain to set
    */
   public BingJsonSubdomains(String subdomain)
   {
      super();
      this.subdomain = subdomain;
   }

   /**
    * @return the subdomain
    */
   public String getSubdomain()
   {
      return this.subdomain;
   }

   /**
    * @param subdomain : the subdomain to set
    */
   public void setSubdomain(String subdomain)
   {
      this.subdomain = subdomain;
   }

   /**
    * Prints the bare subdomain value, so a list of these renders as plain names; returns null when
    * no subdomain is set.
    */
   @Override
   public String toString()
   {
      return this.getSubdomain();
   }
}
