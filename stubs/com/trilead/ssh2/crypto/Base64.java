package com.trilead.ssh2.crypto;

/**
 * Stand-in for the Base64 helper of a fork of the Trilead SSH-2 library that no registry serves:
 * only encode, which hands on to the JDK.
 */
public class Base64 {
    public static char[] encode(byte[] content) {
        return java.util.Base64.getEncoder().encodeToString(content).toCharArray();
    }
}
