package fr.mellaren.mobility.myclsdroiddata.model.messages;

import fr.mellaren.mobility.myclsdroiddata.model.constant.ApplicationMessageEnum;

/**
 * Message built by the application message factory: its type, the values it is formatted with
 * and an id identifying its content.
 */
public class ApplicationMessage
{
   /**
    * Values used to format the message; the factory stores an Object[] here.
    */
   private Object                 tag;

   /**
    * Message type.
    */
   private ApplicationMessageEnum type;

   /**
    * Message id, computed by the factory from the tag and the type.
    */
   private int                    messageId;

   /**
    * @return the tag
    */
   public Object getTag()
   {
      return this.tag;
   }

   /**
    * @param tag : the tag to set
    */
   public void setTag(Object tag)
   {
      this.tag = tag;
   }

   /**
    * @return the type
    */
   public ApplicationMessageEnum getType()
   {
      return this.type;
   }

   /**
    * @param type : the type to set
    */
   public void setType(ApplicationMessageEnum type)
   {
      this.type = type;
   }

   /**
    * @return the messageId
    */
   public int getMessageId()
   {
      return this.messageId;
   }

   /**
    * @param messageId : the messageId to set
    */
   public void setMessageId(int messageId)
   {
      this.messageId = messageId;
   }
}
