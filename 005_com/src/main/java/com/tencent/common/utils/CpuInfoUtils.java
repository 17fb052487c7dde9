/*
 * Classifies the device CPU by the first ABI the platform reports and, on 32-bit ARM only, scans
 * /proc/cpuinfo for the architecture version and the vfpv3 and neon flags. The flag mask is worked
 * out once and cached, and isSupportedCPU combines the family with the ARMv7 bit to decide whether
 * the native players can run.
 */
package com.tencent.common.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU family and features, with the values of the NDK's cpufeatures library.
 */
public class CpuInfoUtils {
    /**
     * Family codes; the constants below them are ARM feature bits that are OR-ed into one mask.
     */
    private static final int CPU_FAMILY_UNKNOWN = 0;
    private static final int CPU_FAMILY_ARM = 1;
    private static final int CPU_FAMILY_X86 = 2;
    private static final int CPU_FAMILY_MIPS = 3;
    private static final int CPU_FAMILY_ARM64 = 4;
    private static final int CPU_FAMILY_X86_64 = 5;

    private static final long CPU_ARM_FEATURE_ARMv7 = 1;
    private static final long CPU_ARM_FEATURE_VFPv3 = 2;
    private static final long CPU_ARM_FEATURE_NEON = 4;

    /**
     * -1 means not yet computed; any finished run stores a value of 0 or more, so a failed read is
     * cached as 0 too.
     */
    private static long sFeatures = -1;

    /** The family of the device's first ABI. */
    public static int getCpuFamily() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        // arm64 is tested before arm because "arm64-v8a" also starts with "arm"; likewise x86_64
        // is matched exactly before the x86 prefix.
        if (abi.startsWith("arm64")) {
            return CPU_FAMILY_ARM64;
        } else if (abi.startsWith("arm")) {
            return CPU_FAMILY_ARM;
        } else if (abi.equals("x86_64")) {
            return CPU_FAMILY_X86_64;
        } else if (abi.startsWith("x86")) {
            return CPU_FAMILY_X86;
        } else if (abi.startsWith("mips")) {
            return CPU_FAMILY_MIPS;
        }
        return CPU_FAMILY_UNKNOWN;
    }

    /** ARM feature flags read from /proc/cpuinfo; 0 off ARM or when it can't be read. */
    public static synchronized long getCpuFeatures() {
        // Later calls return the cached mask without reading the file again.
        if (sFeatures >= 0) {
            return sFeatures;
        }
        long features = 0;
        if (getCpuFamily() == CPU_FAMILY_ARM) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lower-casing lets "CPU architecture" and "Features" match whatever case the
                    // kernel prints.
                    String lower = line.toLowerCase();
                    if (lower.startsWith("cpu architecture")) {
                        String value = lower.substring(lower.indexOf(':') + 1).trim();
                        // Only the first digit after the colon counts, so "7" or "8" set the ARMv7
                        // bit, while "6TEJ" or an empty value do not.
                        if (value.length() > 0 && Character.isDigit(value.charAt(0)) && value.charAt(0) >= '7') {
                            features |= CPU_ARM_FEATURE_ARMv7;
                        }
                    } else if (lower.startsWith("features")) {
                        // The leading space keeps a flag from matching inside a longer word. For
                        // example, "features : swp half thumb vfp neon vfpv3" sets VFPv3 and NEON,
                        // and with ARMv7 the mask is 1|2|4 = 7.
                        if (lower.contains(" vfpv3")) {
                            features |= CPU_ARM_FEATURE_VFPv3;
                        }
                        if (lower.contains(" neon")) {
                            features |= CPU_ARM_FEATURE_NEON;
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                FileUtils.closeQuietly(reader);
            }
        }
        sFeatures = features;
        return features;
    }

    /** The native players need ARMv7 or later: 32-bit ARM with ARMv7, or ARM64. */
    public static boolean isSupportedCPU() {
        int family = getCpuFamily();
        return family == CPU_FAMILY_ARM64
                || (family == CPU_FAMILY_ARM && (getCpuFeatures() & CPU_ARM_FEATURE_ARMv7) != 0);
    }
}
