/*
 * Answers every password request with the same credentials from ProfileLoader, whatever host or
 * realm asks.
 */
package com.dorrevex.android;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ServiceAuthenticator extends Authenticator {
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return ProfileLoader.serviceCredentials;
	}
}
