/*
 * Reads which certificates signed a jar or APK file. For jars, the file is opened with
 * verification on and each content entry is read to its end, because a jar entry's certificates
 * are only available after it has been read. Every entry must carry the same set of certificates,
 * and each certificate is then turned into a hex string through the platform Signature class. An
 * unsigned entry, differing certificate sets or any exception all give null. The APK variant asks
 * the package manager for the file's signatures instead.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.mtt.MttApplication;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Signing certificates of jar and APK files.
 */
public class JarCertUtils {

    /** The certificates (as hex of their encoding) that signed every entry of a jar, or null. */
    public static String[] getSignatures(String path) {
        JarFile jar = null;
        try {
            // The true argument turns on signature verification, so reading an entry also checks
            // it against the signature files.
            jar = new JarFile(path, true);
            Certificate[] certs = null;
            byte[] buf = new byte[8192];
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry e = entries.nextElement();
                // META-INF holds the signature files themselves, which are not signed, so checking
                // them would wrongly make the result null.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                InputStream in = jar.getInputStream(e);
                while (in.read(buf) != -1) {
                    // the certificates are known only after the entry is read
                }
                in.close();
                Certificate[] entryCerts = e.getCertificates();
                if (entryCerts == null) {
                    // One unsigned content entry makes the whole jar count as unsigned.
                    return null;
                }
                // The first signed entry sets the reference set, and each later entry must match
                // it.
                if (certs == null) {
                    certs = entryCerts;
                } else if (!sameCerts(certs, entryCerts)) {
                    return null;
                }
            }
            // A jar with no content entries, only directories or META-INF, gives null.
            if (certs == null) {
                return null;
            }
            ArrayList<String> out = new ArrayList<String>();
            for (Certificate c : certs) {
                out.add(new Signature(c.getEncoded()).toCharsString());
            }
            return out.toArray(new String[out.size()]);
        } catch (Exception e) {
            return null;
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static boolean sameCerts(Certificate[] a, Certificate[] b) {
        // Compares as sets: order and repeats are ignored, so {A,B} matches {B,A}.
        return Arrays.asList(a).containsAll(Arrays.asList(b))
                && Arrays.asList(b).containsAll(Arrays.asList(a));
    }

    /** The signatures of an APK file, read by the package manager, or null. */
    public static Signature[] getApkSignatures(String path) {
        Context c = MttApplication.sContext;
        if (c == null) {
            return null;
        }
        // Null when the package manager cannot parse the file.
        PackageInfo pi = c.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        return pi == null ? null : pi.signatures;
    }
}
