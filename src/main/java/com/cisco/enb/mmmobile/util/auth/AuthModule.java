package com.cisco.enb.mmmobile.util.auth;

import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class AuthModule extends ReactContextBaseJavaModule {

    public final ReactApplicationContext reactContext;

    public AuthModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this name, so renaming it breaks every caller.
        return "MMAuth";
    }

    @ReactMethod
    public boolean logout(String userName) {
        return true;

    }

    /**
     * Generate url safe base 64 random String of a given size
     * size @param the number of random bytes to encode
     * promise @param promise to resolve the result
     */
    @ReactMethod
    public void getRandomString(int size, Promise promise) {
        SecureRandom random = new SecureRandom();
        byte[] randomBytes = new byte[size];
        random.nextBytes(randomBytes);
        // Dash and underscore replace plus and slash, with no padding or line breaks, so the value
        // needs no URL escaping; 32 bytes give 43 characters.
        String verifier = Base64.encodeToString(randomBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        promise.resolve(verifier);
    }

    /**
     * Generate url safe base 64 hashed string from a verifier string
     * verifier @param the verifier string
     * promise @param promise to resolve the result
     */
    @ReactMethod
    public void getChallenge(String verifier, Promise promise) {
        byte[] bytes = new byte[0];
        MessageDigest digest = null;
        try {
            // The hash is taken over the ASCII bytes of the verifier string.
            bytes = verifier.getBytes("US-ASCII");
            digest = MessageDigest.getInstance("SHA-256");
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException ex) {
            Log.e("", "Failed to generate challenge code");
            ex.printStackTrace();
        }
        if (digest == null) {
            promise.resolve("");
        }
        digest.update(bytes, 0, bytes.length);
        byte[] digestBytes = digest.digest();
        // SHA-256 always yields 32 bytes, so the challenge is always 43 characters long.
        String challenge = Base64.encodeToString(digestBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        promise.resolve(challenge);
    }
}
