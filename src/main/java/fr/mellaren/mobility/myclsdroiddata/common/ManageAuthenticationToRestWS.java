/*
 * Checks an account's credentials against the REST service and reduces the result to an integer
 * code. isAuthenticationSuccess calls authenticate with the account login, the password and the
 * client label "android", then maps a successful body, Spring REST exceptions and the HTTP status
 * to the codes listed on the method. REST failures are logged with Log.e and never rethrown.
 */
package fr.mellaren.mobility.myclsdroiddata.common;

import android.util.Log;

import com.jalrovel.delegates.Action2;

import fr.mellaren.mobility.myclsdroiddata.model.messages.ApplicationMessage;
import fr.mellaren.mobility.myclsdroiddata.model.messages.IApplicationMessageFactory;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.ws.rest.service.AuthenticationRestResponse;
import fr.mellaren.ws.rest.service.ICLSRestService;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

public final class ManageAuthenticationToRestWS
{

   private static final String IS_AUTHENTICATION_SUCCESS_ERROR = "#isAuthenticationSuccess error";

   /**
    * Returns 1 on success, 0 on failure or other REST error, -1 on connection problem,
    * 401 on bad credentials and -100 on other HTTP client errors.
    */
   public static int isAuthenticationSuccess(final Account account, final ICLSRestService restService, final Action2<ApplicationMessage, IApplicationMessageFactory> handleExceptionRest, final IApplicationMessageFactory messageFactory)
   {
      // Stays 0 when the response or its body is null, when success is false, or when the generic
      // RestClientException catch runs.
      int resultAuthentication = 0;
      try {
         // A null account throws NullPointerException here; no catch below handles it, so it
         // reaches the caller.
         ResponseEntity<AuthenticationRestResponse> restResponse = restService.authenticate(account.getLogin(), account.getPassword(), "android");
         if (restResponse != null && restResponse.getBody() != null && restResponse.getBody().success) {
            resultAuthentication = 1;
         }
      } catch (ResourceAccessException e) {
         // Spring raises ResourceAccessException for I/O failures such as timeouts or refused
         // connections.
         resultAuthentication = -1;
         Log.e(ManageAuthenticationToRestWS.class.getName(), "connection timeout for accout: " + account.getLabel() + " whith login " + account.getLogin(), e);
      } catch (HttpClientErrorException e) {
         Log.e(ManageAuthenticationToRestWS.class.getName(), IS_AUTHENTICATION_SUCCESS_ERROR, e);
         // Only 401 gets its own code; any other 4xx status, such as 403 or 404, gives -100.
         resultAuthentication = e.getStatusCode().equals(HttpStatus.UNAUTHORIZED) ? 401 : -100;
      } catch (RestClientException restException) {
         // Reached by other RestClientException subtypes, such as a 5xx server error, and leaves
         // the code at 0. This catch must stay after its two subclasses, or Java rejects their
         // catches as unreachable.
         Log.e(ManageAuthenticationToRestWS.class.getName(), IS_AUTHENTICATION_SUCCESS_ERROR, restException);
      }
      return resultAuthentication;
   }
}
