/*
 * Holds in-memory tables of localized strings and string arrays for six languages, filled by
 * static initializers when the class loads. getString and getStringArray choose a table by
 * two-letter language code and return the entry for a key. Any other code falls back to Russian,
 * and a key missing from the chosen table gives null. getLocalizedMonths builds on getStringArray
 * to turn a 1-based month number into a month name.
 */
package ru.lordetro.android.yourday.webapp;

import java.util.HashMap;
import java.util.Map;

public class Localization {

    /**
     * Russian is the default table: getString uses it for "ru" and for every code it does not
     * recognise, null included. The "%1$s" placeholder is positional; String.format in HtmlPage
     * fills it with the number of years.
     */
    static Map<String, String> sRuString = new HashMap<>();

    static {
        sRuString.put("years_ago", "%1$s лет назад");
        sRuString.put("lang", "Язык");
        sRuString.put("historical_calendar", "Исторический календарь");
    }

    /**
     * The array tables are separate from the single-string tables, and each language has one of
     * each that the two getters choose between in parallel.
     */
    static Map<String, String[]> sRuStrings = new HashMap<>();
    static {
        sRuStrings.put("wiki_month", new String[] {"января", "февраля", "марта",
                "апреля", "мая", "июня", "июля", "августа", "сентября", "октября", "ноября",
                "декабря"});

    }

    static Map<String, String> sEnString = new HashMap<>();
    static {
        sEnString.put("years_ago", "%1$s years ago");
        sEnString.put("lang", "Language");
        sEnString.put("historical_calendar", "Historical calendar");
    }

    static Map<String, String[]> sEnStrings = new HashMap<>();

    static {
        sEnStrings.put("wiki_month", new String[] {"January", "February", "March", "April",
                "May", "June", "July", "August", "September", "October", "November", "December"});
    }

    static Map<String, String> sDeString = new HashMap<>();
    static {
        sDeString.put("years_ago", "Vor %1$s Jahren");
        sDeString.put("lang", "Sprache");
        sDeString.put("historical_calendar", "Historischer Kalender");
    }

    /**
     * Besides month names, the German, Spanish, French and Portuguese array tables hold lists
     * under keys absent from the Russian and English tables. For those keys, getStringArray
     * returns null with "ru", "en" or an unrecognised code.
     */
    static Map<String, String[]> sDeStrings = new HashMap<>();

    static {
        sDeStrings.put("wiki_month",
                new String[] {"Januar", "Februar", "März",
                "April", "Mai", "Juni", "Juli", "August",
                "September", "Oktober", "November", "Dezember"});
        sDeStrings.put("wasted_categories_array", new String[]{"Enlaces externos",
                "Véase también"});
        sDeStrings.put("subcategories_array", new String[]{"Staatliche Feier- und Gedenktage",
                "Gedenktage internationaler Organisationen", "Kirchliche Gedenktage",
                "Kirchlicher Gedenktag", "Namenstage"});
        sDeStrings.put("wasted_facts_array", new String[]{"[[Kategorie:Tag", "* Weitere Informationen zum Tag",
                "Weitere Einträge enthält"});
        sDeStrings.put("wasted_facts_contain_array", new String[]{"Enlaces externos", "Véase también"});
    }

    static Map<String, String> sEsString = new HashMap<>();

    static {
        sEsString.put("years_ago", "Hace %1$s años");
        sEsString.put("lang", "Idioma");
        sEsString.put("historical_calendar", "Calendario histórico");
    }

    static Map<String, String[]> sEsStrings = new HashMap<>();

    static {
        sEsStrings.put("wiki_month", new String[] {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
                "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"});

        sEsStrings.put("wasted_categories_array", new String[]{"Enlaces externos",
                "Véase también", "Referencias", "Enlaces externos"});

        sEsStrings.put("subcategories_array", new String[]{"[[Santoral católico]]"});
        sEsStrings.put("wasted_facts_array", new String[]{"[[Kategorie:Tag", "* Weitere Informationen zum Tag",
                "Weitere Einträge enthält"});
        sEsStrings.put("wasted_facts_contain_array", new String[]{"Enlaces externos", "Véase también"});
    }

    static Map<String, String> sFrString = new HashMap<>();

    static {
        sFrString.put("years_ago", "Il y a %1$s ans");
        sFrString.put("lang", "Langage");
        sFrString.put("historical_calendar", "Le calendrier historique");
    }

    static Map<String, String[]> sFrStrings = new HashMap<>();

    static {
        sFrStrings.put("wiki_month", new String[] {"Janvier", "Février", "Mars", "Avril",
                "Mai", "Juin", "Juillet", "Août", "Septembre", "Octobre", "Novembre", "Décembre"});

        sFrStrings.put("wasted_categories_array", new String[]{"Notes et", "Bibliographie",
                "Voir aussi", "Articles connexes"});
        sFrStrings.put("subcategories_array", new String[]{"Staatliche Feier- und Gedenktage",
                "Gedenktage internationaler Organisationen", "Kirchliche Gedenktage", "Namenstage"});
        sFrStrings.put("wasted_facts_array", new String[]{"[[Kategorie:Tag", "* Weitere Informationen zum Tag",
                "Weitere Einträge enthält"});
        sFrStrings.put("wasted_facts_contain_array", new String[]{"Bonne fête aux",
                "et aussi aux", "répertoriée pour cette date",});
    }

    static Map<String, String> sPtString = new HashMap<>();

    static {
        sPtString.put("years_ago", "Há %1$s anos atrás");
        sPtString.put("lang", "Idioma");
        sPtString.put("historical_calendar", "Calendário histórico");
    }

    static Map<String, String[]> sPtStrings = new HashMap<>();

    static {
        sPtStrings.put("wiki_month", new String[] {"Janeiro", "Fevereiro", "Março", "Abril",
                "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"});
        sPtStrings.put("wasted_categories_array", new String[]{"Ligações externas",
                "Deutsch"});
        sPtStrings.put("subcategories_array", new String[]{"Staatliche Feier- und Gedenktage",
                "Gedenktage internationaler Organisationen", "Kirchliche Gedenktage", "Namenstage"});
        sPtStrings.put("wasted_facts_array", new String[]{"[[Kategorie:Tag",
                "* Weitere Informationen zum Tag", "Weitere Einträge enthält"});
        sPtStrings.put("wasted_facts_contain_array", new String[]{"Todos os dias"});
    }

    /**
     * month is 1-based: month 3 with "fr" reads index 2, "Mars". A month outside 1..12 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getLocalizedMonths(final String language, int month) {
        return getStringArray("wiki_month", language)[month - 1];
    }

    /**
     * Chooses the table by exact, case-sensitive match, so "EN" falls back to Russian. HtmlPage
     * passes the "years_ago" result straight to String.format, so every table needs all three
     * keys, "years_ago", "lang" and "historical_calendar".
     */
    public static String getString(final String key, final String language) {
        Map<String, String> langMap = sRuString;
        if ("en".equals(language)) {
            langMap = sEnString;
        } else if ("de".equals(language)) {
            langMap = sDeString;
        } else if ("es".equals(language)) {
            langMap = sEsString;
        } else if ("fr".equals(language)) {
            langMap = sFrString;
        } else if ("pt".equals(language)) {
            langMap = sPtString;
        }
        return langMap.get(key);
    }

    /**
     * Uses the same language selection as getString, over the array tables. The returned array is
     * the one stored in the map, so writing into it changes every later lookup.
     */
    public static String[] getStringArray(final String key, final String language) {
        Map<String, String[]> langMap = sRuStrings;
        if ("en".equals(language)) {
            langMap = sEnStrings;
        } else if ("de".equals(language)) {
            langMap = sDeStrings;
        } else if ("es".equals(language)) {
            langMap = sEsStrings;
        } else if ("fr".equals(language)) {
            langMap = sFrStrings;
        } else if ("pt".equals(language)) {
            langMap = sPtStrings;
        }
        return langMap.get(key);
    }

}
