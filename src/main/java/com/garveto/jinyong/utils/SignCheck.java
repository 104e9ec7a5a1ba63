/*
 * Compares the SHA1 fingerprint of the installed package's signing certificate with an expected
 * fingerprint. check reads the signatures through the package manager, hashes the first one, and
 * formats the digest as colon-separated upper-case hex pairs. The comparison ignores case. Any
 * failure along the way yields no fingerprint, which makes the check fail.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The app's check of its own signing certificate: the SHA1 fingerprint of the certificate the
 * installed package is signed with must equal the given one. A copy without a certificate fails.
 */
public class SignCheck {

    private final Context context;
    private final String realCer;

    public SignCheck(Context context, String realCer) {
        this.context = context;
        this.realCer = realCer;
    }

    public boolean check() {
        String cer = getCertificateSHA1Fingerprint();
        // Case is ignored, so an expected value written in lower-case hex, such as "ab:cd:...",
        // still matches the upper-case "AB:CD:..." built here.
        return cer != null && cer.equalsIgnoreCase(realCer);
    }

    private String getCertificateSHA1Fingerprint() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // Only the first certificate is hashed, so a package with several signers is judged by
            // that one alone.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A colon goes before every byte except the first. The 20 digest bytes of SHA1
                // therefore give 59 characters: 40 hex digits and 19 colons.
                if (hex.length() > 0) hex.append(':');
                // Masking with 0xff keeps negative bytes at two digits; for example, byte -1
                // prints as FF.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any error, such as the package not being found or no SHA1 provider, gives no
            // fingerprint. check treats that as a mismatch.
            return null;
        }
    }
}
