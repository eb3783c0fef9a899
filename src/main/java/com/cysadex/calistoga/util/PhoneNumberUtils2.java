package com.cysadex.calistoga.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.net.URLDecoder;

/**
 * Phone number helpers: E.164 normalisation against the SIM or a reference number, the SIM's
 * country and operator, and the parameters carried by a secret id.
 *
 * A secret id is a list of URL parameters separated by '&' (or ';'), for example
 * "p=%2B15551230000&e=1300000000&s=...": p is the phone number (URL-encoded), e the expiry time in
 * seconds since the epoch.
 */
public final class PhoneNumberUtils2 {
    private final Context context;
    private final TelephonyManager telephony;

    public PhoneNumberUtils2(Context context) {
        this.context = context;
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * @return the phone's own number as the SIM reports it, or null when it is unknown.
     */
    public String getLocalNumber() {
        String number = telephony.getLine1Number();
        if (number == null || number.length() == 0) {
            return null;
        }
        return number;
    }

    public String getSimOperator() {
        return telephony.getSimOperator();
    }

    /**
     * @return the upper-case ISO 3166 code of the SIM's country; empty, never null, when unknown.
     */
    public String getSimCountryCode() {
        String iso = telephony.getSimCountryIso();
        if (iso == null || iso.length() == 0) {
            return "";
        }
        return normalizeCountryIso(iso.toUpperCase(), telephony.getSimOperator());
    }

    /**
     * Some SIMs report "UK" for Great Britain, which is not an ISO code.  British operators
     * (MCC 234 and 235) are GB whatever the SIM says.
     */
    public static String normalizeCountryIso(String iso, String simOperator) {
        if (simOperator != null && (simOperator.startsWith("234") || simOperator.startsWith("235"))) {
            return "GB";
        }
        if ("UK".equals(iso)) {
            return "GB";
        }
        return iso;
    }

    /**
     * @param number a number in E.164 form, with or without the leading '+'
     * @return the ISO-2 code of the number's country, or null if it cannot be told
     */
    public String getCountryCode(String number) {
        if (number == null) {
            return null;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String digits = PhoneNumberUtils.stripSeparators(number);
        if (!digits.startsWith("+")) {
            digits = "+" + digits;
        }
        try {
            Phonenumber.PhoneNumber parsed = util.parse(digits, "ZZ");
            String region = util.getRegionCodeForNumber(parsed);
            if (region == null || "ZZ".equals(region)) {
                region = util.getRegionCodeForCountryCode(parsed.getCountryCode());
            }
            return "ZZ".equals(region) ? null : region;
        } catch (NumberParseException e) {
            Logger.warning("PhoneNumberUtils2", "Cannot find the country of " + number);
            return null;
        }
    }

    /**
     * @param countryCode the ISO-2 code of the number's country, or its calling code (e.g. "44")
     * @return the number in E.164 form
     * @throws UtilityException if the number cannot be parsed
     */
    public String toE164(String number, String countryCode) throws UtilityException {
        if (number == null) {
            throw new UtilityException();
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String region = countryCode;
        if (countryCode != null && countryCode.length() > 0 && Character.isDigit(countryCode.charAt(0))) {
            region = util.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
        }
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number,
                    region == null ? "ZZ" : region.toUpperCase());
            return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            Logger.warning("PhoneNumberUtils2", "Cannot normalise " + number + " for " + countryCode);
            throw new UtilityException();
        }
    }

    /**
     * E.164 form of a number dialled in the SIM's country.
     */
    public String toE164ForSim(String number) throws UtilityException {
        return toE164(number, getSimCountryCode());
    }

    /**
     * E.164 form of a number in the region given, or the number as it is if it cannot be
     * normalised.
     */
    public String normaliseNumber(String number, String defaultRegion) {
        try {
            return toE164(number, defaultRegion);
        } catch (UtilityException e) {
            return number;
        }
    }

    /**
     * E.164 form of a number dialled from ownNumber's country (the SIM's when ownNumber tells
     * none), or the number unchanged if it cannot be normalised.
     */
    public String toE164OrFallback(String number, String ownNumber) {
        String region = getCountryCode(ownNumber);
        if (region == null) {
            region = getSimCountryCode();
        }
        return normaliseNumber(number, region);
    }

    /**
     * The number as shown for a call with localNumber: E.164 relative to the local number's
     * country.
     */
    public String formatNumber(String number, String localNumber) {
        return toE164OrFallback(number, localNumber);
    }

    /**
     * A call to the phone's own number or to the SIM's voicemail number retrieves voicemail.
     */
    public boolean isNotVoicemailNumber(String remoteNumber, String localNumber) {
        if (remoteNumber == null) {
            return false;
        }
        if (localNumber != null && PhoneNumberUtils.compare(remoteNumber, localNumber)) {
            return false;
        }
        String voicemail = telephony.getVoiceMailNumber();
        return voicemail == null || !PhoneNumberUtils.compare(remoteNumber, voicemail);
    }

    /**
     * Removes what a secret id picks up around its parameters: white space, a URL or SIP prefix
     * up to '?' or ':' and a SIP host after '@'.
     */
    public static String cleanUrlParams(String params) {
        if (params == null) {
            return null;
        }
        String cleaned = params.replaceAll("\\s", "");
        int start = Math.max(cleaned.lastIndexOf('?'), cleaned.lastIndexOf(':'));
        cleaned = cleaned.substring(start + 1);
        int at = cleaned.indexOf('@');
        if (at != -1) {
            cleaned = cleaned.substring(0, at);
        }
        return cleaned;
    }

    private static String getParameter(String params, String name) {
        if (params == null) {
            return null;
        }
        String[] pairs = params.split("[&;]");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq != -1 && pairs[i].substring(0, eq).equalsIgnoreCase(name)) {
                try {
                    return URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    return pairs[i].substring(eq + 1);
                } catch (IllegalArgumentException e) {
                    // A truncated or malformed % escape
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * @return the phone number carried by the secret id, or null
     */
    public static String getPParameter(String secretId) {
        return getParameter(secretId, "p");
    }

    /**
     * @return the expiry time of the secret id in seconds since the epoch, or -1 for none
     */
    public static long getEParameter(String secretId) {
        String e = getParameter(secretId, "e");
        if (e == null) {
            return -1;
        }
        try {
            return Long.parseLong(e);
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }
}
