package com.belrito.android.util;

import android.telephony.PhoneNumberUtils;

import java.util.Locale;

public final class NumberUtils {

    private NumberUtils() {
    }

    /** Formats the number for the default locale's country; the number itself when it can't be formatted. */
    public static String formatNumber(String number) {
        String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return formatted != null ? formatted : number;
    }
}
