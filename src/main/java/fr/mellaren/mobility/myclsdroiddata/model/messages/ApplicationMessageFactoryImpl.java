/*
 * Builds and renders user-facing application messages. Each create method packs its arguments into
 * an Object[] tag, sets an ApplicationMessageEnum type and derives a message ID by summing hash
 * codes. format later turns such a message into localized text. The slot order written by each
 * create method is the order format reads back, so the two sides must change together. Formatting
 * takes its templates from the resources of the context field, and for degraded synchronization
 * also reads display settings from the application's DAO factory.
 */
package fr.mellaren.mobility.myclsdroiddata.model.messages;

import android.content.Context;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ApplicationMessageEnum;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.util.Date;

/**
 * This factory builds MyClsServer application messages with i18n context.
 */
public class ApplicationMessageFactoryImpl implements IApplicationMessageFactory
{
   /**
    * Application context
    */
   Context       context;

   /**
    * Create message for position data degraded
    */
   @Override
   public ApplicationMessage createSynchronizationDegraded(Date fromGpsDate,
                                                    Date toGpsDate,
                                                    String localisationSignal,
                                                    String localisationMode)
   {
      // The message carries its raw arguments rather than text, so the wording is chosen only when
      // format runs, using the context and settings current at that time.
      ApplicationMessage message = new ApplicationMessage();
      // Build message tag member
      Object[] msgTag = new Object[4];
      // Slots 0 and 1 hold the Date objects themselves; createApplicationMsgSynchroDegraded
      // formats them later and treats any non-Date slot as null.
      msgTag[0] = fromGpsDate;
      msgTag[1] = toGpsDate;
      msgTag[2] = localisationSignal;
      msgTag[3] = localisationMode;
      // The ID below calls hashCode on every slot, so a null argument makes this method throw
      // NullPointerException, and the int sum wraps on overflow. Equal arguments give equal IDs,
      // so repeated reports for the same period, signal and mode share one ID.
      message.setTag(msgTag);
      // Set message type
      message.setType(ApplicationMessageEnum.APPLICATION_MESSAGE_SYNCHRONIZATION_DEGRADED);
      // Build message ID
      message.setMessageId(
            msgTag[0].hashCode() + msgTag[1].hashCode() + msgTag[2].hashCode() + msgTag[3].hashCode() + ApplicationMessageEnum.APPLICATION_MESSAGE_SYNCHRONIZATION_DEGRADED.hashCode());
      return message;
   }

   /**
    * Chooses the branch by comparing the type with each enum constant in turn, and returns null
    * for a type with no branch. The tag must be the Object[] built by the matching create method,
    * since it is read by slot index. In the simple error case, the boxed resource id in slot 0 is
    * itself the text to fetch, with no formatting.
    */
   @Override
   public String format(ApplicationMessage applicationMessage)
   {
      // Stays null and is returned only when no branch matches.
      String message = null;

      // The cast runs before any type test, so a message whose tag is not an Object[] fails with
      // ClassCastException whatever its type.
      Object[] msgTag = (Object[]) applicationMessage.getTag();

      // Synchronization degraded
      if (applicationMessage.getType().equals(ApplicationMessageEnum.APPLICATION_MESSAGE_SYNCHRONIZATION_DEGRADED))
         return createApplicationMsgSynchroDegraded(msgTag);
      // Account type unavailable
      else if (applicationMessage.getType().equals(ApplicationMessageEnum.APPLICATION_MESSAGE_UNAVAILABLE_ACCOUNT_TYPE))
      {
         // The instanceof test replaces a plain cast, so a slot holding something other than a
         // String becomes null instead of throwing.
         String restServiceType = msgTag[0] instanceof String ? (String) msgTag[0] : null;
         return String.format(context.getResources().getString(R.string.account_type_unavailable), restServiceType);
      }
      // REST service call error
      else if (applicationMessage.getType().equals(ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CALL_ERROR))
      {
         String restServiceType = msgTag[0] instanceof String ? (String) msgTag[0] : null;
         return String.format(context.getResources().getString(R.string.rest_service_default_error), restServiceType);
      }
      // REST service call limit error
      else if (applicationMessage.getType().equals(ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CALL_LIMIT_ERROR))
      {
         String restServiceType = msgTag[0] instanceof String ? (String) msgTag[0] : null;
         return String.format(context.getResources().getString(R.string.rest_service_limit_error), restServiceType);
      }
      // REST service call authentication failure
      else if (applicationMessage.getType().equals(ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_AUTHENTICATION_FAILURE))
      {
         String restServiceType = msgTag[0] instanceof String ? (String) msgTag[0] : null;
         // Slot 1 is the login stored by createRestServiceAuthenticationFailure; the template
         // takes the service type first and the login second.
         String accountLogin = msgTag[1] instanceof String ? (String) msgTag[1] : null;
         return String.format(context.getResources().getString(R.string.rest_service_authentication_failure), restServiceType, accountLogin);
      }
      // REST service call timeout connection
      else if (applicationMessage.getType().equals(ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CONNECTION_TIMEOUT))
      {
         String restServiceType = msgTag[0] instanceof String ? (String) msgTag[0] : null;
         return String.format(context.getResources().getString(R.string.rest_service_connection_timeout), restServiceType);
      }
      // REST service call connection attempt
      else if (applicationMessage.getType().equals(ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CONNECTION_ATTEMPT))
      {
         String restServiceType = msgTag[0] instanceof String ? (String) msgTag[0] : null;
         return String.format(context.getResources().getString(R.string.rest_service_connection_attempt), restServiceType);
      }
      // Simple error message
      else if (applicationMessage.getType().equals(ApplicationMessageEnum.SIMPLE_ERROR_MESSAGE))
        return context.getResources().getString(((Integer) msgTag[0]).intValue());
      // Secure Layer days message
      else if (applicationMessage.getType().equals(ApplicationMessageEnum.APPLICATION_MESSAGE_SECURE_LAYER_DAYS))
         return String.format(context.getResources().getString(R.string.msg_cmap_expired_accoun), msgTag[0]);
      // No valid account since N days
      else if (applicationMessage.getType().equals(ApplicationMessageEnum.APPLICATION_MESSAGE_NO_VALID_ACCOUNT_SINCE_N_DAYS))
         return String.format(context.getResources().getString(R.string.msg_cmap_not_valid_since_ten_days), msgTag[0]);
      // Accounts to be updated
      else if (applicationMessage.getType().equals(ApplicationMessageEnum.APPLICATION_MESSAGE_ACCOUNTS_TO_BE_UPDATED))
         return String.format(context.getResources().getString(R.string.msg_accounts_to_be_updated), msgTag[0]);
      else
         return message;
   }

   /**
    * Reads the user's date, hour and timezone format choices on each call, converts both GPS dates
    * with them, and fills the degraded-synchronization template.
    */
   private String createApplicationMsgSynchroDegraded(Object[] msgTag)
   {

      // Fetched on every call, so a change in the display settings shows up the next time a
      // message is formatted.
      IDisplayMobileSettings displayMobileSettings = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
      // With a tag from createSynchronizationDegraded, slot 0 is a Date and becomes a formatted
      // string; any other content, null included, leaves fromGpsDate null.
      String fromGpsDate = msgTag[0] instanceof Date ? DataFormaterHelper.convertToDateHourAndTimeZoneformat((Date) msgTag[0],
                                                                                                                                                 MessageValueFactory
                                                                                                                                                       .createStringFromResourceEnum(displayMobileSettings.getDateFormat()),
                                                                                                                                                 MessageValueFactory
                                                                                                                                                       .createStringFromResourceEnum(displayMobileSettings.getHourFormat()),
                                                                                                                                                 MessageValueFactory
                                                                                                                                                       .createStringFromResourceEnum(displayMobileSettings.getTimezoneFormat()))
                                                                      : null;
      // Uses the same three format settings as the start date, so both ends of the period read
      // alike.
      String toGpsDate = msgTag[1] instanceof Date ? DataFormaterHelper.convertToDateHourAndTimeZoneformat((Date) msgTag[1],
                                                                                                                                               MessageValueFactory
                                                                                                                                                     .createStringFromResourceEnum(displayMobileSettings.getDateFormat()),
                                                                                                                                               MessageValueFactory
                                                                                                                                                     .createStringFromResourceEnum(displayMobileSettings.getHourFormat()),
                                                                                                                                               MessageValueFactory
                                                                                                                                                     .createStringFromResourceEnum(displayMobileSettings
                                                                                                                                                           .getTimezoneFormat()))
                                                                    : null;
      // Slots 2 and 3 are signal then mode, in the order createSynchronizationDegraded stores
      // them.
      String localisationSignal = msgTag[2] instanceof String ? (String) msgTag[2] : null;
      String localisationMode = msgTag[3] instanceof String ? (String) msgTag[3] : null;

      // The template receives the mode before the signal, the reverse of the tag order, so its
      // placeholders follow this argument order.
      return String.format(context.getResources().getString(R.string.synchronization_position_degraded),
                                    fromGpsDate,
                                    toGpsDate,
                                    localisationMode,
                                    localisationSignal);
   }

   /**
    * The single-slot builders below share one pattern: the tag holds the one argument, and the ID
    * is its hash code plus the type's hash code. A null argument throws NullPointerException at
    * the hashCode call.
    */
   @Override
   public ApplicationMessage createRestServiceTypeUnavailable(String accountType)
   {
      ApplicationMessage message = new ApplicationMessage();
      // Build message tag member
      Object[] msgTag = new Object[1];
      msgTag[0] = accountType;
      message.setTag(msgTag);
      // Set message type
      message.setType(ApplicationMessageEnum.APPLICATION_MESSAGE_UNAVAILABLE_ACCOUNT_TYPE);
      // Build message ID
      message.setMessageId(msgTag[0].hashCode() + ApplicationMessageEnum.APPLICATION_MESSAGE_UNAVAILABLE_ACCOUNT_TYPE.hashCode());
      return message;
   }

   /**
    * Repeated call errors for the same service type produce equal IDs.
    */
   @Override
   public ApplicationMessage createRestServiceCallError(String restServiceType)
   {
      ApplicationMessage message = new ApplicationMessage();
      // Build message tag member
      Object[] msgTag = new Object[1];
      msgTag[0] = restServiceType;
      message.setTag(msgTag);
      // Set message type
      message.setType(ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CALL_ERROR);
      // Build message ID
      message.setMessageId(msgTag[0].hashCode() + ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CALL_ERROR.hashCode());
      return message;
   }

   /**
    * For the same service type, the ID differs from a plain call error only through the type's
    * hash code.
    */
   @Override
   public ApplicationMessage createRestServiceCallLimitError(String restServiceType)
   {
      ApplicationMessage message = new ApplicationMessage();
      // Build message tag member
      Object[] msgTag = new Object[1];
      msgTag[0] = restServiceType;
      message.setTag(msgTag);
      // Set message type
      message.setType(ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CALL_LIMIT_ERROR);
      // Build message ID
      message.setMessageId(msgTag[0].hashCode() + ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CALL_LIMIT_ERROR.hashCode());
      return message;
   }

   /**
    * format reads slot 0 back as the service type for the timeout template.
    */
   @Override
   public ApplicationMessage createRestServiceConnectionTimeout(String restServiceType)
   {
      ApplicationMessage message = new ApplicationMessage();
      // Build message tag member
      Object[] msgTag = new Object[1];
      msgTag[0] = restServiceType;
      message.setTag(msgTag);
      // Set message type
      message.setType(ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CONNECTION_TIMEOUT);
      // Build message ID
      message.setMessageId(msgTag[0].hashCode() + ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CONNECTION_TIMEOUT.hashCode());
      return message;
   }

   /**
    * The ID ignores the service type and uses only the type's hash code, so every
    * connection-attempt message has the same ID whatever the service. For the same reason, a null
    * service type does not throw here.
    */
   @Override
   public ApplicationMessage createRestServiceConnectionAttempt(String restServiceType)
   {
      ApplicationMessage message = new ApplicationMessage();
      // Build message tag member
      Object[] msgTag = new Object[1];
      msgTag[0] = restServiceType;
      message.setTag(msgTag);
      // Set message type
      message.setType(ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CONNECTION_ATTEMPT);
      // Build message ID
      message.setMessageId(ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_CONNECTION_ATTEMPT.hashCode());
      return message;
   }

   /**
    * Both the service type and the login feed the ID, so either being null throws
    * NullPointerException.
    */
   @Override
   public ApplicationMessage createRestServiceAuthenticationFailure(String restServiceType, String accountLogin)
   {
      ApplicationMessage message = new ApplicationMessage();
      // Build message tag member
      Object[] msgTag = new Object[2];
      msgTag[0] = restServiceType;
      msgTag[1] = accountLogin;
      message.setTag(msgTag);
      // Set message type
      message.setType(ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_AUTHENTICATION_FAILURE);
      // Build message ID
      message.setMessageId(msgTag[0].hashCode() + msgTag[1].hashCode() + ApplicationMessageEnum.APPLICATION_MESSAGE_REST_SERVICE_AUTHENTICATION_FAILURE.hashCode());
      return message;
   }

   /**
    * The resource id is autoboxed to Integer in slot 0. format casts it back and passes it to
    * getString, so it must name an existing string resource.
    */
   @Override
   public ApplicationMessage createSimpleErrorMessage(int simpleMessageResourceId)
   {
      ApplicationMessage message = new ApplicationMessage();
      // Build message tag member
      Object[] msgTag = new Object[1];
      // Integer.hashCode returns the value itself, so the ID is the resource id plus the type's
      // hash code.
      msgTag[0] = simpleMessageResourceId;
      message.setTag(msgTag);
      // Set message type
      message.setType(ApplicationMessageEnum.SIMPLE_ERROR_MESSAGE);
      // Build message ID
      message.setMessageId(msgTag[0].hashCode() + ApplicationMessageEnum.SIMPLE_ERROR_MESSAGE.hashCode());
      return message;
   }

   /**
    * The day count enters the ID twice: once through the boxed Integer's hashCode, which equals
    * the value, and once added directly. For 10 days the ID is 10 plus the type's hash code plus
    * 10.
    */
   @Override
   public ApplicationMessage createNoValidAccountSinceDaysMessage(int notValidAccountsDays)
   {
      ApplicationMessage message = new ApplicationMessage();

      // Build message tag member
      Object[] msgTag = new Object[1];
      msgTag[0] = notValidAccountsDays;
      message.setTag(msgTag);
      // Set message type
      message.setType(ApplicationMessageEnum.APPLICATION_MESSAGE_NO_VALID_ACCOUNT_SINCE_N_DAYS);
      // Build message ID
      message.setMessageId(msgTag[0].hashCode() + ApplicationMessageEnum.APPLICATION_MESSAGE_NO_VALID_ACCOUNT_SINCE_N_DAYS.hashCode() + notValidAccountsDays);

      return message;
   }

   /**
    * Built like createNoValidAccountSinceDaysMessage, with the same doubled day count in the ID,
    * but format renders it with the secure layer template.
    */
   @Override
   public ApplicationMessage createSecureLayerDaysMessage(int notValidAccountsDays)
   {
      ApplicationMessage message = new ApplicationMessage();
      // Build message tag member
      Object[] msgTag = new Object[1];
      msgTag[0] = notValidAccountsDays;
      message.setTag(msgTag);
      // Set message type
      message.setType(ApplicationMessageEnum.APPLICATION_MESSAGE_SECURE_LAYER_DAYS);
      // Build message ID
      message.setMessageId(msgTag[0].hashCode() + ApplicationMessageEnum.APPLICATION_MESSAGE_SECURE_LAYER_DAYS.hashCode() + notValidAccountsDays);

      return message;
   }

   /**
    * The services string is stored as given and inserted by format into the accounts-to-be-updated
    * template; a null string throws at the hashCode call.
    */
   @Override
   public ApplicationMessage createAccountsToBeUpdated(String updatableServicesString)
   {
      ApplicationMessage message = new ApplicationMessage();
      // Build message tag member
      Object[] msgTag = new Object[1];
      msgTag[0] = updatableServicesString;
      message.setTag(msgTag);
      // Set message type
      message.setType(ApplicationMessageEnum.APPLICATION_MESSAGE_ACCOUNTS_TO_BE_UPDATED);
      // Build message ID
      message.setMessageId(msgTag[0].hashCode() + ApplicationMessageEnum.APPLICATION_MESSAGE_ACCOUNTS_TO_BE_UPDATED.hashCode());

      return message;
   }
}
