/*
 * Authentication check result; Jackson fills the public success field from JSON.
 */
package fr.mellaren.ws.rest.service;

public class AuthenticationRestResponse {
	public boolean success;
}
