package ua.raldaria.isadandroid.analytics;

import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.LayoutType;
import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.model.Article;

/**
 * All members are static; the class only holds formatting and derivation helpers for track events.
 */
public class AnalyticsEventHelper {
    /**
     * Returns a product string to associate with the purchase event.
     *
     * Only folio purchase start and purchase complete events get a product string.
     *
     * @return The purchase type + product id (folio id) + the marketplace, and for completed
     *         purchases the number of units purchased and the price; null for other events.
     */
    public static String getProductsString(TrackEvent event) {
        String productsString = null;
        final String PRODUCT_STRING_FORMAT = "%s;%s";
        final String MARKETPLACE_STRING_FORMAT = "%s.%s";
        final String PRICE_AND_UNITS_STRING_FORMAT = "%s;%d;%s";
        if ((event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_START)) ||
            (event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE))) {
            // Locale.US keeps the output free of locale-specific formatting. For example, type
            // "purchase" and id "f1" give "purchase;f1".
            productsString = String.format(Locale.US, PRODUCT_STRING_FORMAT, event.purchaseType, event.productId);

            if(event.marketplace != null && !Strings.isNullOrEmpty(event.marketplace.toString())) {
                // The marketplace is joined with a dot, giving "purchase;f1.androidStore". It is
                // skipped when the marketplace is null or its text is empty, as with NONE.
                productsString = String.format(Locale.US, MARKETPLACE_STRING_FORMAT, productsString, event.marketplace.toString() );
            }

            if (event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE)) {
              // A completed purchase then gets ";units;price", as in
              // "purchase;f1.androidStore;1;2.99". A null price becomes an empty field.
              productsString = String.format(Locale.US, PRICE_AND_UNITS_STRING_FORMAT, productsString, event.units, Strings.nullToEmpty(event.price));
            }
        }

        return productsString;
    }

    /**
     * Converts a price given in micros to a price string. The "#.######" pattern keeps
     * up to six digits after the decimal point and drops trailing zeros.
     *
     * @param priceAmountMicros The string representation of the price in micros
     * @return A string of the price that has been formatted.
     */
    public static String getPriceFromPriceAmountMicros(String priceAmountMicros) {
        // This throws NumberFormatException on null or non-numeric input; callers get no fallback.
        double priceAmountMicrosDouble = Double.parseDouble(priceAmountMicros);
        double priceAmountDouble = priceAmountMicrosDouble / 1000000.0;
        DecimalFormat decimalFormatter =  new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
        // For example, "2990000" becomes 2.99 and "1000000" becomes "1". Locale.US keeps the
        // separator a dot whatever the device's locale.
        return decimalFormatter.format(priceAmountDouble);
    }

    /**
     * Detect locale by using formatted price and parsing currency format matching it to possible locale.
     */
    private static Locale getLocaleOfFormattedPrice(String formattedPrice) {
        // The device locale is used when the input is null or no locale matches the symbol.
        Locale fallbackLocale = MainApplication.getAppContext().getResources().getConfiguration().locale;
        if (formattedPrice != null) {
            // The symbol is whatever remains after removing digits, dots, commas, whitespace
            // (no-break spaces too) and plus signs, so "$1.99" gives "$".
            String currencySymbol = formattedPrice.replaceAll("(?U)[0-9.,\\s+]", "");
            // A symbol as the device's locale writes it names one currency, such as "$" for USD on
            // a US device and for CAD on a Canadian one, so that currency is looked for first.
            for (Locale locale : NumberFormat.getAvailableLocales()) {
                if (NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol(fallbackLocale).equals(currencySymbol)) {
                    return locale;
                }
            }
            for (Locale locale : NumberFormat.getAvailableLocales()) {
                // Otherwise the first locale in availability order wins, and each locale is tested
                // with its localized symbol and then the default-locale symbol. A shared symbol
                // such as "$" can match a locale other than the price's real one.
                if (NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol(locale).equals(currencySymbol) ||
                    NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol().equals(currencySymbol)) {
                    return locale;
                }
            }
            DpsLog.e(DpsLogCategory.ANALYTICS, "Could not detect locale of formatted price: %s; " +
                                           "The following fallback locale will be used: %s.", formattedPrice, fallbackLocale.toString());
        }

        return fallbackLocale;
    }

    /**
     * Determines the ISO 4217 currency code for the currency of a particular
     * formatted price, by detecting the locale of the price.
     *
     * @param formattedPrice as passed in to trackProductPurchaseComplete
     * @return three character ISO 4217 currency code
     */
    public static String getCurrencyCodeFromFormattedPrice(String formattedPrice) {
        Locale localeOfFormattedPrice = getLocaleOfFormattedPrice(formattedPrice);
        Currency currency = NumberFormat.getCurrencyInstance(localeOfFormattedPrice).getCurrency();
        // When no currency applies to the locale found, getCurrency() can return a placeholder
        // currency instead of a real one.
        return currency.getCurrencyCode();
    }

    /**
     * Removes the currency symbol and the grouping separators from a formatted price and uses a
     * dot as decimal separator. The currency symbol is what remains after stripping out any
     * spaces (\\s), signs (+), groupings (,), decimals (.), and digits (0-9).
     *
     * @param formattedPrice as passed in to trackProductPurchaseComplete
     * @return formatted price with the currency symbol removed
     */
    public static String getPriceFromFormattedPrice(String formattedPrice) {
        if (formattedPrice == null) {
            return null;
        } else {
            String formattedPriceTrimmed = formattedPrice.trim();
            String priceCurrencySymbol = formattedPriceTrimmed.replaceAll("(?U)[0-9.,\\s+]", "");
            // An empty symbol gives index 0 and nothing is removed. A symbol split around the
            // digits is not found, and the -1 index then makes substring throw.
            int priceCurrencyPosition = formattedPriceTrimmed.indexOf(priceCurrencySymbol);
            String strippedFormattedPrice;
            if (priceCurrencyPosition == 0) {
                strippedFormattedPrice  = (formattedPriceTrimmed.substring(priceCurrencySymbol.length())).trim();
            } else {
                // A trailing symbol such as "1,99 €" keeps the part before it, giving "1,99",
                // which becomes "1.99" below.
                strippedFormattedPrice = (formattedPriceTrimmed.substring(0, priceCurrencyPosition)).trim();
            }
            // Spaces group digits, and so does a dot or comma that another follows or that just
            // three digits end: those go. The comma left, if any, becomes a dot, so "1,299.00",
            // "1 299,00" and "1,299" give "1299.00", "1299.00" and "1299", and "1,99" gives "1.99".
            return strippedFormattedPrice.replaceAll("(?U)\\s|[.,](?=\\d*[.,]|\\d{3}$)", "").replace(',', '.');
        }
    }

    /**
     * Given the supported orientations for a folio and the orientation detected by
     * the orientation handler subscription, returns the correct orientation which
     * should be represented in the data for a track event.
     *
     * @param supportedOrientations The supported orientations of the folio.
     * @param deducedOrientation The orientation as deduced by the subscription.
     * @return The correct orientation following the rules for a track event.
     */
    public static AnalyticsOrientation getOrientationForFolio(SupportedOrientations supportedOrientations, AnalyticsOrientation deducedOrientation) {
        // Return the appropriate portrait or landscape orientation if the orientation is restricted,
        // otherwise return the deduced orientation.
        if (supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY) {
            // Only the flipped state of the deduced orientation is kept; the axis is forced by the
            // folio's restriction.
            return deducedOrientation.isFlipped() ? AnalyticsOrientation.LANDSCAPE_FLIPPED : AnalyticsOrientation.LANDSCAPE;
        } else if (supportedOrientations == SupportedOrientations.PORTRAIT_ONLY) {
            return deducedOrientation.isFlipped() ? AnalyticsOrientation.PORTRAIT_FLIPPED : AnalyticsOrientation.PORTRAIT;
        } else {
            return deducedOrientation;
        }
    }

    /**
     * Updates the network status and the orientation of a cached track event
     * from the event that is being dispatched.
     *
     * @param cachedEvent The cached track event.
     * @param eventThatWasDispatched The event that is being dispatched.
     */
    public static void updateNetworkAndOrientationForCachedEvent(TrackEvent cachedEvent, TrackEvent eventThatWasDispatched) {
        // We replace the network status details for the cached track event, but not the time or time zone.
        cachedEvent.networkStatus = eventThatWasDispatched.networkStatus;
        // Folio related events take the supported orientations of the folio into account.
        if (TrackEventType.isFolioRelatedEvent(cachedEvent.eventTypes.get(0))) {
            // Only the first event type decides whether folio orientation rules apply, and
            // eventTypes must not be empty.
            cachedEvent.orientation = AnalyticsEventHelper.getOrientationForFolio(cachedEvent.folioSupportedOrientations, eventThatWasDispatched.orientation);
        } else {
            cachedEvent.orientation = eventThatWasDispatched.orientation;
        }
    }

    /**
     * Builds the event context for a track event: the short event name, followed by the
     * folio name, the stack title (or, without a title, the stack id), the screen id and
     * the overlay name, separated by " | ".
     * <p/>
     * Nothing but the short event name is added when the folio name is empty, and the
     * screen id and overlay name are only added when a stack title or stack id exists.
     * Each part is trimmed to a maximum number of UTF-8 bytes.
     *
     * @param event This is the track event to generate the context for.
     * @return the event context, or null if the first event type has no short event name.
     */
    public static String getEventContext(TrackEvent event) {
        // Get the short event context name to start the value.
        String eventContext =  event.eventTypes.get(0).getShortEventName();
        // A null or empty short name makes the whole context null; no other parts are added.
        if (eventContext != null && eventContext.length() > 0) {
            // The byte limits per part are 10, 27, 25, 3 and 25 bytes in UTF-8, before the " | "
            // separators are added.
            eventContext = trim(eventContext, 10);
            // If the folio name is empty, then there is no more information to add.
            if (!Strings.isNullOrEmpty(event.folioName)) {
                eventContext += " | " + trim(event.folioName, 27);
                boolean includeAdditionalInfo = true;
                // Add the story id only in the absence of the story title.
                if (!Strings.isNullOrEmpty(event.stackTitle)) {
                    eventContext += " | " + trim(event.stackTitle, 25);
                } else if (!Strings.isNullOrEmpty(event.stackId)) {
                    eventContext += " | " + trim(event.stackId, 25);
                } else {
                    // Without a title or id the screen id and overlay name are left out, even if
                    // they are set.
                    includeAdditionalInfo = false;
                }
                if (includeAdditionalInfo) {
                    if (!Strings.isNullOrEmpty(event.screenId)) {
                        eventContext += " | " + trim(event.screenId, 3);
                    }
                    if (!Strings.isNullOrEmpty(event.overlayName)) {
                          eventContext += " | " + trim(event.overlayName, 25);  
                    }
                }
            }
        } else {
            eventContext = null;
        }

        return eventContext;
    }

    /**
     * Returns the page name for Omniture: the event name, followed by the folio name and
     * the stack title (or, without a title, the stack id), separated by " | ".
     *
     * @param event This is the track event to generate the page name for.
     * @return the page name
     */
    public static String getOmniturePageName(TrackEvent event) {
        // Unlike getEventContext, no part here is trimmed and a null name becomes the text "null".
        String pageName = event.getName();
        // The folio name and story title or id are only appended when a folio name exists.

        if (!Strings.isNullOrEmpty(event.folioName)) {
            pageName += " | " +  event.folioName;

            if (!Strings.isNullOrEmpty(event.stackTitle)) {
                pageName += " | " +  event.stackTitle;
            } else if (!Strings.isNullOrEmpty(event.stackId)) {
                pageName += " | " +  event.stackId;
            }
        }

        return pageName;
    }
    /**
     * Trims a string so that its UTF-8 encoded size fits within maxBytes, without
     * cutting a multi-byte character in the middle.
     *
     * @param value to be trimmed.
     * @param maxBytes the maximum number of bytes allowed for the value.
     * @return the trimmed string
     */
    private static String trim(String value, int maxBytes)
    {
        String trimmedValue;
        try
        {
            trimmedValue = value;
            // Get bytes using UTF-8 encoding.
            byte[] byteArray = value.getBytes("UTF-8");

            // Advance one character at a time until the allotted bytes are exceeded.
            if (byteArray.length > maxBytes) {
                // The lead byte of each UTF-8 sequence tells how many bytes the character takes.
                int characterIndex = 0;
                int byteIndex = 0;
                do
                {
                    // Number of UTF-16 chars of the current character.
                    int characterCount = 1;
                    // The lead byte gives the sequence length. A 4-byte sequence is a surrogate
                    // pair, so it advances the char index by 2, keeping substring from splitting
                    // the pair.
                    if ((byteArray[byteIndex] & 0b10000000) == 0) ++byteIndex;
                    else if ((byteArray[byteIndex] & 0b11100000) == 0b11000000) byteIndex += 2;
                    else if ((byteArray[byteIndex] & 0b11110000) == 0b11100000) byteIndex += 3;
                    else { byteIndex += 4; characterCount = 2; }
                    
                    // Once past the last allowed byte, we've got our string!
                    if (byteIndex > maxBytes) break;
                    characterIndex += characterCount;
                    // Loop if the byteIndex is still in range.
                } while (byteIndex <= maxBytes);
                trimmedValue = value.substring(0, characterIndex); 
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported, so this branch should not run. If it does, the part
            // becomes empty.
            trimmedValue = "";
        }

        return trimmedValue;
    }

    /**
     * Determines whether data with a particular code is persisted.
     *
     * @param actionCode the code to check.
     */
    public static boolean isPersistedData(int actionCode) {
        // The accepted codes are a fixed set; any other code, including 0 or a negative value,
        // returns false.
        return actionCode == 2 ||
               actionCode == 30 ||
               actionCode == 18 ||
               actionCode == 3 ||
               actionCode == 33 ||
               actionCode == 42 ||
               actionCode == 25;
    }

    /**
     * For right-bound folios, counts the screen index from the end of the article's
     * portrait or landscape tiles, which a horizontal article holds reversed.
     *
     * @param screenIndex is the screen index before any adjustment.
     * @param article the article we are viewing.
     * @param isPortrait whether the article is shown in portrait.
     * @return the adjusted screen index, or the given one if the article has no tiles
     *  for that orientation or is not horizontal there.
     */
    public static int adjustScreenIndexForRightBinding(int screenIndex, Article article, boolean isPortrait) {
       if (isPortrait) {
            if (article.getPortraitTiles() != null && article.getPortraitLayoutPolicy() == LayoutType.HORIZONTAL) {
                // For 5 tiles, index 0 becomes 4 and index 4 becomes 0. An index past the end
                // gives a negative result.
                screenIndex = ((article.getPortraitTiles().size() - 1) - screenIndex);
            }
       } else {
          if (article.getLandscapeTiles() != null && article.getLandscapeLayoutPolicy() == LayoutType.HORIZONTAL) {
             screenIndex = (article.getLandscapeTiles().size() - 1) - screenIndex;
          }
        }

        return screenIndex;
    }
}
