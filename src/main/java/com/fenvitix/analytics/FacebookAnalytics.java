/*
 * Forwards SDK analytics calls to the Facebook AppEventsLogger. init starts the shared Facebook
 * setup, and login and logout do nothing. Each report first rejects an empty event name or a
 * missing activity, then builds a new logger bound to the current activity. Params become a String
 * Bundle, and revenue is logged as a purchase rather than a named event.
 */
package com.fenvitix.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class FacebookAnalytics implements AnalyticsInterface {

    @Override
    public void init() {
        INTLLog.i("Facebook Analytics init");
        FacebookUtil.initialize("");
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult) {

    }

    @Override
    public void onLogoutNotify() {

    }

    @Override
    public void reportEvent(String plugin, String eventName, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[ " + plugin + " ] reportEvent eventName : " + eventName
                + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);

        // An empty event name is logged as an error and the event is dropped, whereas the Firebase
        // wrapper substitutes a default name instead.
        if(EmptyUtils.isEmpty(eventName)) {
            INTLLog.e("[ " + plugin + "] must specify the eventName");
            return;
        }
        if(INTLSDK.getActivity() == null) {
            INTLLog.e("[ " + plugin + "] must execute INTLSDK.initialize() first !!!");
            return;
        }

        // A new logger is created on every call, with no caching between reports.
        AppEventsLogger logger = AppEventsLogger.newLogger(INTLSDK.getActivity());


       // Null or empty params use the overload without a Bundle; otherwise every entry is copied
       // into the Bundle as a string.
       if( params == null || params.size() == 0 ) {
            INTLLog.i("[" + plugin + "] Facebook report with eventName :  " + eventName
                    + " and has no parameter");
            logger.logEvent( eventName );
        } else {
            INTLLog.i("[" + plugin + "] Facebook report with eventName : " + eventName
                    + " and has parameters");

            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
           logger.logEvent(eventName, bundle);
        }
    }

    @Override
    public void reportRevenue(String plugin, String eventName, String currency, String revenue, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[ " + plugin + " ] reportRevenue eventName : " + eventName
                + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);

        if(EmptyUtils.isEmpty(eventName)) {
            INTLLog.e("[ " + plugin + "] must specify the eventName");
            return;
        }
        if(INTLSDK.getActivity() == null) {
            INTLLog.e("[ " + plugin + "] must execute INTLSDK.initialize() first !!!");
            return;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(INTLSDK.getActivity());


            // This log line says the event has parameters even when params is null.
            INTLLog.i("[" + plugin + "] Facebook report with eventName : " + eventName
                    + " and has parameters");

            Bundle bundle = new Bundle();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            // revenue must parse as a double, so a non-numeric string throws NumberFormatException
            // and null throws NullPointerException. currency must be an ISO 4217 code, or
            // Currency.getInstance throws IllegalArgumentException. For example, "4.99" and "USD"
            // become BigDecimal 4.99 in USD. eventName is only checked and logged, never sent.
            final double revenueDouble = Double.parseDouble(revenue);
            logger.logPurchase(BigDecimal.valueOf(revenueDouble), Currency.getInstance(currency), bundle);

    }
}
