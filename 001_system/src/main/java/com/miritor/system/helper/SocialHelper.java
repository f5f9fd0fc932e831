/*
 * Handles single sign-on with two identity providers: Microsoft endpoints called through Apache
 * HttpClient with JSON read by JsonPath, and Google's authorization-code exchange followed by
 * ID-token verification. Each Microsoft call builds its own client, sends a bearer token or a form
 * POST, treats any status other than 200 as failure, and swallows every exception inside its try
 * block so that the caller gets null instead of an error. Google sign-in works the other way:
 * requestIdToken trades the code for an ID token, sigInByGoogle verifies it and throws
 * ApplicationException on any failure. The only shared state is the injected configuration and the
 * two Google URLs.
 */
package com.miritor.system.helper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.jayway.jsonpath.JsonPath;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.AuthenticationModel;
import com.miritor.system.controller.model.reponse.TokenMicrosoftSSOModel;
import com.miritor.system.controller.model.reponse.UserInfoJwtTokenModel;
import com.miritor.system.controller.model.reponse.UserInfoMicrosoftSSOModel;
import com.miritor.system.controller.response.APIStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SocialHelper {

    private static final Logger log = LoggerFactory.getLogger(SocialHelper.class);
    /**
     * Supplies the Microsoft user-info, Graph "me" and token endpoints and the token scope read by
     * the methods below.
     */
    @Autowired
    private AppConfig appConfig;
    /**
     * Token endpoint that requestIdToken posts the Google authorization code to.
     */
    @Value("${google.token_url}")
    private String googleTokenUrl;
    /**
     * Location of Google's public certificates, which the verifier in sigInByGoogle uses to check
     * the ID token signature.
     */
    @Value("${google.certs_url}")
    private String googleCertsUrl;

    /**
     * Returns sub, email, family_name and given_name from the user-info response, or null for the
     * whole model on any failure, including a null accessToken, because the trim call sits inside
     * the try.
     */
    public UserInfoMicrosoftSSOModel requestUserInfoMicrosoftSSO(String accessToken) {
        UserInfoMicrosoftSSOModel userInfoMicrosoftSSOModel = new UserInfoMicrosoftSSOModel();

        String endPoint = appConfig.userInfoEndPointMicrosoftSSO;
        HttpResponse response = null;

        // Try-with-resources closes the client after each call, so no connection state carries
        // over between calls.
        try (CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(RequestConfig.custom()
                    .setCookieSpec(CookieSpecs.STANDARD).build()).build()) {
            HttpGet httpGet = new HttpGet(endPoint);
            httpGet.addHeader("Authorization", "Bearer "+ accessToken.trim());

            response = client.execute(httpGet);
            ValidatorUtil.notNull(response, APIStatus.ERR_TOKEN);
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            // The body is logged before the status check, so error responses are recorded as well.
            log.info("response: " + responseBody);

            // The thrown exception is caught by the outer catch below, so the caller sees a null
            // model rather than ERR_TOKEN.
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new ApplicationException(APIStatus.ERR_TOKEN);
            }

            // Each claim is read in its own try so that a missing field, or one that is not a
            // string, leaves only that field null instead of discarding the rest.
            try {
                String sub = JsonPath.read(responseBody, "$.sub");
                userInfoMicrosoftSSOModel.setSub(sub);
            } catch (Exception ex) {
                userInfoMicrosoftSSOModel.setSub(null);
            }

            try {
                String email = JsonPath.read(responseBody, "$.email");
                userInfoMicrosoftSSOModel.setEmail(email);
            } catch (Exception ex) {
                userInfoMicrosoftSSOModel.setEmail(null);
            }

            try {
                String familyName = JsonPath.read(responseBody, "$.family_name");
                userInfoMicrosoftSSOModel.setFamilyName(familyName);
            } catch (Exception ex) {
                userInfoMicrosoftSSOModel.setFamilyName(null);
            }

            try {
                String givenName = JsonPath.read(responseBody, "$.given_name");
                userInfoMicrosoftSSOModel.setGivenName(givenName);
            } catch (Exception ex) {
                userInfoMicrosoftSSOModel.setGivenName(null);
            }

        }catch (Exception e) {
            // Any failure at all, including a non-200 status, turns the result into null, so
            // callers must null-check it.
            e.printStackTrace();
            userInfoMicrosoftSSOModel = null;
        }

        return userInfoMicrosoftSSOModel;
    }

    /**
     * Calls the Graph "me" endpoint and returns userPrincipalName as the email; the result is null
     * on any failure or when that field is absent.
     */
    public String getEmailFromGraphMicrosoftSSO(String accessToken) {
        String endPoint = appConfig.meEndPointMicrosoftSSO;
        log.info("call meEndPointMicrosoftSSO ");
        HttpResponse response = null;
        String email = null;

        try (CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(RequestConfig.custom()
                    .setCookieSpec(CookieSpecs.STANDARD).build()).build()) {
            HttpGet httpGet = new HttpGet(endPoint);
            httpGet.addHeader("Authorization", "Bearer "+ accessToken.trim());

            response = client.execute(httpGet);
            ValidatorUtil.notNull(response, APIStatus.ERR_TOKEN);
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            log.info("response: " + responseBody);

            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new ApplicationException(APIStatus.ERR_TOKEN);
            }

            try {
                // The user principal name stands in for the email address here; no separate mail
                // field is read.
                email = JsonPath.read(responseBody, "$.userPrincipalName");
            } catch (Exception ex) {
                email = null;
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return email;
    }

     /**
      * Exchanges an authorization code for tokens with a form POST that carries client_id, code,
      * redirect_uri, the authorization_code grant type, the PKCE code_verifier and the configured
      * scope.
      */
     public TokenMicrosoftSSOModel requestTokenMicrosoftSSO(
             String code,
             String codeVerifier,
             String redirectUrl,
             String clientId,
             String domain) {
        // Unlike the GET methods, the trims of redirectUrl, domain, clientId, code and
        // codeVerifier run before the try, so a null argument throws NullPointerException out of
        // this method instead of producing a null result.
        log.info("redirect url: " + redirectUrl.trim());

        TokenMicrosoftSSOModel tokenMicrosoftSSOModel = new TokenMicrosoftSSOModel();

        String endPoint = appConfig.tokenEndPointMicrosoftSSO;
        String scope = appConfig.scopeMicrosoftSSO;
        String origin = "https://" + domain.trim();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("client_id", clientId.trim()));
        params.add(new BasicNameValuePair("code", code.trim()));
        params.add(new BasicNameValuePair("redirect_uri", redirectUrl.trim()));
        params.add(new BasicNameValuePair("grant_type", "authorization_code"));
        params.add(new BasicNameValuePair("code_verifier", codeVerifier.trim()));
        params.add(new BasicNameValuePair("scope", scope));
        HttpResponse response = null;

        try (CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(RequestConfig.custom()
                    .setCookieSpec(CookieSpecs.STANDARD).build()).build()) {
            HttpPost postRequest = new HttpPost(endPoint);
            postRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
            postRequest.addHeader("Origin", origin);
            postRequest.setEntity(new UrlEncodedFormEntity(params));

            response = client.execute(postRequest);
            // Failures here use ERR_CODE rather than ERR_TOKEN, but they are still caught below
            // and turned into null.
            ValidatorUtil.notNull(response, APIStatus.ERR_CODE);
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            // The body carries the issued tokens, so only the status is logged
            log.info("response status: " + response.getStatusLine().getStatusCode());

            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new ApplicationException(APIStatus.ERR_CODE);
            }

            // The access token and the ID token are read independently, so a response lacking one
            // still returns the other.
            try {
                String accessToken = JsonPath.read(responseBody, "$.access_token");
                tokenMicrosoftSSOModel.setAccessToken(accessToken);
            } catch (Exception ex) {
                tokenMicrosoftSSOModel.setAccessToken(null);
            }

            try {
                String idToken = JsonPath.read(responseBody, "$.id_token");
                tokenMicrosoftSSOModel.setIdToken(idToken);
            } catch (Exception ex) {
                tokenMicrosoftSSOModel.setIdToken(null);
            }

        }catch (Exception e) {
            // A failed exchange returns null rather than a model with empty fields.
            e.printStackTrace();
            tokenMicrosoftSSOModel = null;
        }

        return tokenMicrosoftSSOModel;
     }

    /**
     * Splits the JWT on dots, Base64URL-decodes the second segment (the payload) and reads the
     * sub, name and email claims from it; for "a.b.c" only "b" is parsed as JSON. Returns null
     * when the token is null, has fewer than two segments, is not valid Base64URL or JSON, or has
     * a non-string value in one of those claims.
     */
    public UserInfoJwtTokenModel decodeJwtToken(String tokenJwt) {
        UserInfoJwtTokenModel userInfoJwtTokenModel = null;
        try {
            String[] chunks = tokenJwt.split("\\.");
            Base64.Decoder decoder = Base64.getUrlDecoder();
            String header = new String(decoder.decode(chunks[0]));
            // new String with no charset uses the platform default encoding for the decoded bytes.
            String payload = new String(decoder.decode(chunks[1]));

            ObjectMapper objectMapper = new ObjectMapper();
            Map<String, String> map = new HashMap<>();
            map = objectMapper.readValue(payload, Map.class);

            String sub = map.get("sub");
            String name = map.get("name");
            String email = map.get("email");

            userInfoJwtTokenModel = new UserInfoJwtTokenModel();
            userInfoJwtTokenModel.setSub(sub);
            userInfoJwtTokenModel.setName(name);
            userInfoJwtTokenModel.setEmail(email);

            System.out.println("name: "+ map.get("name"));
            System.out.println("email: "+ map.get("email"));
            System.out.println("sub: "+ map.get("sub"));

        } catch (Exception ex) {
            userInfoJwtTokenModel = null;
        }
        return userInfoJwtTokenModel;
    }

    /**
     * Exchanges the Google authorization code for an ID token, verifies it against clientId as
     * audience, and builds the AuthenticationModel from the verified payload. Every failure path
     * ends in ERR_BAD_REQUEST with the same "Invalid google token" message.
     */
    public AuthenticationModel sigInByGoogle(
            String clientId,
            String clientSecret,
            String authorizeCode,
            String redirectUrl) {

        GoogleIdToken googleIdToken;

        try {

            // A new transport is created on each call and shared by the code exchange and the
            // verifier.
            NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
            JsonFactory jsonFactory = new GsonFactory();
            String tokenId = requestIdToken(
                    HTTP_TRANSPORT,
                    jsonFactory,
                    clientId,
                    clientSecret,
                    authorizeCode,
                    redirectUrl);

            // Setting the audience to clientId makes verification reject tokens that were issued
            // to other clients.
            GoogleIdTokenVerifier verifier =
                    new GoogleIdTokenVerifier.Builder(HTTP_TRANSPORT, jsonFactory)
                    .setAudience(Collections.singletonList(clientId))
                    .setPublicCertsEncodedUrl(googleCertsUrl)
                    .build();

            googleIdToken = verifier.verify(tokenId);

        } catch (Exception e) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Invalid google token");
        }

        // The verifier returns null rather than throwing for a token that fails its checks, so
        // this second check is needed.
        if (googleIdToken == null) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Invalid google token");
        }

        GoogleIdToken.Payload payload = googleIdToken.getPayload();
        return new AuthenticationModel(payload);
    }

    /**
     * Returns the id_token from Google's token endpoint. A TokenResponseException is printed to
     * standard error and yields null; any other IOException propagates to sigInByGoogle, whose
     * catch converts it.
     */
    private String requestIdToken(
            NetHttpTransport HTTP_TRANSPORT,
            JsonFactory jsonFactory,
            String clientId,
            String clientSecret,
            String authorizeCode,
            String redirectUrl
    ) throws IOException {
        try {

            GoogleTokenResponse response = new GoogleAuthorizationCodeTokenRequest(
                    HTTP_TRANSPORT,
                    jsonFactory,
                    googleTokenUrl,
                    clientId,
                    clientSecret,
                    authorizeCode,
                    redirectUrl).execute();

            return response.getIdToken();

        } catch (TokenResponseException e) {
            // Details are absent when the error body could not be parsed, so the exception message
            // is printed instead.
            if (e.getDetails() != null) {
                System.err.println("Error: " + e.getDetails().getError());
                if (e.getDetails().getErrorDescription() != null) {
                    System.err.println(e.getDetails().getErrorDescription());
                }
                if (e.getDetails().getErrorUri() != null) {
                    System.err.println(e.getDetails().getErrorUri());
                }
            } else {
                System.err.println(e.getMessage());
            }
        }
        return null;
    }

}
