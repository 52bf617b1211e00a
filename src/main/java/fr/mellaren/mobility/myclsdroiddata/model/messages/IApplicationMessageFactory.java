package fr.mellaren.mobility.myclsdroiddata.model.messages;

import java.util.Date;

/**
 * Builds application messages whose tag holds the raw values and whose ID is derived from them.
 * format turns such a message back into display text.
 */
public interface IApplicationMessageFactory
{

   /**
    * Create message for position data degraded
    * 
    * @param fromGpsDate
    * @param toGpsDate
    * @param localisationSignal
    * @param localisationMode
    */
    ApplicationMessage createSynchronizationDegraded(Date fromGpsDate,
                                                      Date toGpsDate,
                                                      String localisationSignal,
                                                      String localisationMode);

   /**
    * Returns display text for a message built by this factory, or null for a type it does not
    * handle.
    */
   String format(ApplicationMessage applicationMessage);

    ApplicationMessage createRestServiceTypeUnavailable(String accountType);

    ApplicationMessage createRestServiceCallError(String restServiceType);

    ApplicationMessage createRestServiceCallLimitError(String restServiceType);

    ApplicationMessage createRestServiceConnectionTimeout(String restServiceType);

    /**
     * The resulting message ID ignores restServiceType.
     */
    ApplicationMessage createRestServiceConnectionAttempt(String restServiceType);

    ApplicationMessage createRestServiceAuthenticationFailure(String restServiceType, String accountLogin);

   /**
    * @param simpleMessageResourceId
    * @return Create simple error message
    */
    ApplicationMessage createSimpleErrorMessage(int simpleMessageResourceId);

   /**
    * No valid account since N days
    */
    ApplicationMessage createNoValidAccountSinceDaysMessage(int notValidAccountsDays);

   /**
    * Secure Layer days message
    */
    ApplicationMessage createSecureLayerDaysMessage(int notValidAccountsDays);

    ApplicationMessage createAccountsToBeUpdated(String updatableServicesString);

}
