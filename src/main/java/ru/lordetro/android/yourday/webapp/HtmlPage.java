/*
 * Builds one complete HTML page for a calendar day as a single string. createDay joins four pieces
 * in document order: the head, a fixed nav bar, the category body and a closing script. The nav
 * bar links and the anchors in the body are built from the same escaped names by separate methods,
 * so both must keep the same naming and the same rule for when subcategories are shown. The only
 * shared state is CURRENT_YEAR, used for the age of a fact. Localized text comes from
 * Localization, keyed by the page's language code.
 */
package ru.lordetro.android.yourday.webapp;

import java.util.ArrayList;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.Subcategory;
import ru.lordetro.android.yourday.wikipedia.Title;

public class HtmlPage {
    /**
     * Reference year for the "years ago" footer in createFact: a fact from 1969 yields 2019 - 1969
     * = 50. The field is public and not final, so changing it affects every page built afterwards.
     */
    public static int CURRENT_YEAR = 2019;

    /**
     * Renders one block per category in list order, all inside a single container div that is
     * closed at the end. An empty list yields just the empty container.
     */
    private static String createCategories(ArrayList<Category> categories, final String language) {
        StringBuilder pageStringBuilder = new StringBuilder("<div class=\"container-fluid mb" +
                "-sm-3\">\n");
        for (Category category : categories) {
            // The header opens a row and a column and leaves both open; the closing pair appended
            // after the card decks below must stay in step with it.
            pageStringBuilder.append(createCategoryHeader(category));
            ArrayList<Subcategory> subcategories = category.getSubcategories();
            // createNavBar uses the same rule. Subcategories get their own headings only when
            // there are at least two, so a single subcategory or a null list renders as one flat
            // deck of getAllFacts(). Changing one place without the other leaves nav links
            // pointing at missing anchors.
            boolean addSubcategories = subcategories != null && subcategories.size() > 1;
            if (addSubcategories) {
                for (Subcategory subcategory : subcategories) {
                    // Writes the anchor that the nav bar's dropdown items link to, built from the
                    // trimmed category and subcategory names.
                    pageStringBuilder.append(createSubcategoryHeader(category, subcategory));
                    pageStringBuilder.append("         <div class=\"card-deck\">\n");
                    for (Fact fact : subcategory.getFacts()) {
                        pageStringBuilder.append(createFact(fact, language));
                    }
                    pageStringBuilder.append("         </div>");
                }
            } else {
                pageStringBuilder.append("         <div class=\"card-deck\">\n");
                for (Fact fact : category.getAllFacts()) {
                    pageStringBuilder.append(createFact(fact, language));
                }
                pageStringBuilder.append("         </div>");
            }
            pageStringBuilder.append("      </div>\n" +
                    "    </div>");   // Закрываем колонку и ряд заголовка категории
        }   // Закрываем категорию
        return pageStringBuilder.append("</div>").toString();
    }

    /**
     * The anchor name is the escaped, untrimmed category name. This is exactly the href that the
     * plain nav-link branch of createNavBar writes.
     */
    private static String createCategoryHeader(Category category) {
        return " <a name=\"" + escapeHtml(category.getName()) + "\"></a>" +
                "<div class=\"heading\"></div>\n" +
                "   <div class=\"row\">\n" +
                "       <div class=\"col\">\n" +
                "       <h2>" + escapeHtml(category.getName()) + "         </h2>\n";
    }

    /**
     * Replaces the five characters that are special in HTML text and attribute values with
     * entities: Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;, and an existing entity is
     * escaped again. Null comes back as null, which string concatenation and StringBuilder.append
     * render as the text "null".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // The input length is only a starting capacity; the builder grows when entities make the
        // result longer.
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }


    /**
     * Public entry point. The page title and the nav bar brand both come from getDayTitle for the
     * same month and day.
     */
    public static String createDay(String language, int month, int day,
                                   ArrayList<Category> categories) {
        return createHeader(WebPageGenerator.getDayTitle(language, month, day), language) +
                createNavBar(language, month, day, categories) +
                createCategories(categories, language) +
                createFooter();
    }

    /**
     * Builds one card per fact, preceded by an anchor named with getShortId() exactly as returned.
     */
    private static String createFact(Fact fact, String language) {
        StringBuilder factStringBuilder = new StringBuilder();
        factStringBuilder.append("             <a name=\"").append(fact.getShortId())
                .append("\"></a>");
        factStringBuilder.append("             <div class=\"card mb-xs-1 mb-sm-3\">\n");
        factStringBuilder.append("                   <div class=\"card-body\">\n");
        // A null presentation counts as no image, just like NO_IMAGE.
        boolean needImages = Fact.FactPresentation.NO_IMAGE != fact.getPresentation()
                && fact.getPresentation() != null;

        // When images are wanted, the card body becomes a row holding an image column (col-xl-4)
        // and the text column (col-xl-8). If createFactImages finds no usable picture, the row
        // still opens and holds only the text column.
        if (needImages) {
            factStringBuilder.append("                     <div class=\"row\">\n");
            factStringBuilder.append(createFactImages(fact));
        }
        factStringBuilder.append("                         <div class=\"col-xl-8\">\n")
                .append("                               <p class=\"card-text mt-3 mt-md-2 mt" +
                        "-xl-0\">")
                .append(fact.getText())
                .append("                             </p>\n")
                .append("                           </div>\n");
        // Closes the row only when it was opened above; both checks must use the same flag.
        if (needImages) {
            factStringBuilder.append("                     </div>\n");  // Закрываем ряд
        }
        factStringBuilder.append("                   </div>\n");  // Закрываем тело карточки
        Category factCategory = fact.getCategory();
        int year = fact.getYear();
        // The footer with the category name and the age appears only for facts that have a
        // category.
        boolean addFooter = factCategory != null;
        if (addFooter) {
            factStringBuilder.append("                               <footer class=\"blockquote" +
                    "-footer\">");

            factStringBuilder.append("<span class=\"category\">")
                    .append(escapeHtml(factCategory.getName()))
                    .append("</span>");
            // A year of 0 shows no age. Otherwise, for example, year 1815 with language "en" goes
            // through the pattern "%1$s years ago" and the span reads "204 years ago".
            if (year != 0) {
                int yearsAgo = CURRENT_YEAR - year;
                factStringBuilder.append("<span class=\"year\">")
                        .append(String.format(Localization.getString("years_ago", language),
                                yearsAgo))
                        .append("</span>");
            }
            factStringBuilder.append("</footer>\n");
        }
        factStringBuilder.append("               </div>\n");  // Закрываем карточку
        return factStringBuilder.toString();
    }

    /**
     * Keeps the titles whose big picture address is neither null nor empty, and renders only the
     * first of them.
     */
    private static String createFactImages(Fact fact) {
        StringBuilder tmpBuilder = new StringBuilder();
        ArrayList<Title> usableTitles = new ArrayList<>();
        for (Title title : fact.getWikiTitles()) {
            if (title.getBigPictureURL() != null &&
                    !title.getBigPictureURL().isEmpty()) {
                usableTitles.add(title);
            }
        }
        // A presentation with images can come with titles that have no picture address
        if (usableTitles.isEmpty()) {
            return "";
        }
        // The real address goes into data-src while src points to a placeholder. The lozad class
        // lets the observer started in createFooter swap in the real image when it nears the
        // viewport.
        tmpBuilder.append("                         <div class=\"col-xl-4\">\n");
        // Показываем только одну картинку
        tmpBuilder.append("                                <img class=\"card-img-top border lozad\" data-src=\"")
                .append(escapeHtml(usableTitles.get(0).getBigPictureURL()))
                .append("\" src=\"/img/placeholder.png\" alt=\"\">\n")
                .append("                         </div>\n");
        return tmpBuilder.toString();
    }

    /**
     * Closes the page. The script runs on jQuery's ready event, which fires after deferred scripts
     * such as lozad.min.js from createHeader have run, so lozad() is defined by then.
     */
    private static String createFooter() {
        // A click on a dropdown item, or on a nav link that is not a dropdown toggle, clicks the
        // navbar toggler so the collapsed menu closes after the jump. The later scrollBy of -80
        // pixels shifts the view up after load, moving an anchor target out from under the
        // fixed-top nav bar.
        return "<script>\n"+
"$(document).ready(function () {\n" +
"   document.addEventListener('click', function(event) {\n" +
"       if (event.target.tagName === 'A' && (event.target.classList.contains('dropdown-item') ||  " +
"         (event.target.classList.contains('nav-link') && !event.target.classList.contains('dropdown-toggle')))) {\n" +
"               document.querySelector('button[data-target=\"#navbarNav\"]').click();\n" +
"       }\n" +
"   })\n\n" +
"   $('body').bootstrapMaterialDesign();\n\n" +
"   window.scrollBy({\n" +
"       top: -80,\n" +
"       left: 0,\n" +
"       behavior: 'smooth'\n" +
"   });" +
"   const observer = lozad();\n" +
"   observer.observe();\n" +
"});" +
                "</script>\n" +
                "            </body>\n" +
                "</html>";
    }

    /**
     * Writes the document head and the opening body tag. The browser title and og:title both read
     * "<localized calendar name>. <day title>". language goes unescaped into the lang attribute
     * and is also passed to Localization, where unknown codes give the Russian strings.
     */
    private static String createHeader(final String title, final String language){
        String calendarTitle = Localization.getString("historical_calendar", language);
        // jQuery, popper and the material design script load synchronously and in that order,
        // because the footer's ready handler and bootstrapMaterialDesign need them. The ../ paths
        // assume the page sits one folder deep, as the /xx/ language links do. The card widths
        // give two cards per row from 768 to 991 pixels, three up to 1200 and about four above
        // that, while narrower screens stack the deck vertically. The .heading padding keeps
        // headings clear of the fixed nav bar.
        return "<!doctype html>\n" +
                "<html lang=\"" + language + "\">\n" +
                "    <head>\n" +
                "<!-- Global site tag (gtag.js) - Google Analytics -->\n" +
                "<script async src=\"https://www.googletagmanager.com/gtag/js?id=UA-XXXXXXXXX-X\"></script>\n" +
                "<script>\n" +
                "  window.dataLayer = window.dataLayer || [];\n" +
                "  function gtag(){dataLayer.push(arguments);}\n" +
                "  gtag('js', new Date());\n\n" +
                "  gtag('config', 'UA-XXXXXXXXX-X');\n" +
                "</script>\n" +
                 "<script src=\"../js/jquery-3.2.1.slim.min.js\" ></script>\n" +
                "<script src=\"../js/popper.js\" ></script>\n" +
                "<script src=\"../js/bootstrap-material-design.js\" ></script>\n" +
                "<script defer src=\"../js/all.js\" ></script>\n" +
                "<script defer src=\"../js/lozad.min.js\" ></script>\n" +
                "        <meta charset=\"utf-8\">\n" +
                "        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, shrink-" +
                                "to-fit=no\">\n\n" +
                "        <meta property=\"og:site_name\" content=\"" + calendarTitle + "\">\n" +
                "        <meta property=\"og:title\" content=\"" + calendarTitle + ". " + title + "\" />\n" +
                "        <meta property=\"og:description\" content=\"" + calendarTitle + "\" />\n" +
                "        <meta property=\"og:image\" itemprop=\"image\" content=\"https://history-calendar." +
                            "example/img/calendar_logo_256.png\">\n" +
                "        <meta property=\"og:image:secure_url\" itemprop=\"image\" content=\"" +
                            "https://history-calendar.example/img/calendar_logo_256.png\">\n" +
                "        <meta property=\"og:type\" content=\"website\" />\n" +
                "        <meta property=\"og:updated_time\" content=\"1440432930\" />\n\n" +
                "        <link rel=\"stylesheet\" href=\"../css/google.fonts.css\">\n" +
                "        <link rel=\"stylesheet\" href=\"../css/bootstrap-material-design.min.css\" >\n" +
                "        <title>" + calendarTitle + ". " + title + "</title>\n" +
                "        <style>\n" +
                "            .heading {\n" +
                "                padding-top:5em;\n" +
                "            }\n" +
                "            .mode {\n" +
                "                float:right; font-size:10px; background-color: #ccc; color: white; border-radius:50%; width:15px; text-align: center;\n" +
                "            }\n" +
                "            .card-deck .card:last-child {\n" +
                "                margin-bottom: 0;\n" +
                "            }\n" +
                "            @media (max-width: 767px) {\n" +
                "                .card-deck {\n" +
                "                    flex-direction: column;\n" +
                "                }\n" +
                "            }\n" +
                "            @media (min-width: 768px) and (max-width: 991px) {\n" +
                "                .card {\n" +
                "                    min-width: 46%;\n" +
                "                    max-width: 46%;\n" +
                "                }\n" +
                "            }\n" +
                "           @media (min-width: 992px) and (max-width: 1200px) {\n" +
                "                .card {\n" +
                "                    min-width: 30%;\n" +
                "                    max-width: 30%;\n" +
                "                }\n" +
                "            }\n" +
                "           @media (min-width: 1201px) {\n" +
                "                .card {\n" +
                "                    min-width: 21%;\n" +
                "                    max-width: 24%;\n" +
                "                }\n" +
                "            }\n" +
                "            .table-borderless tbody td {\n" +
                "                border-top:0;\n" +
                "            }\n" +
                "        </style>\n" +
                "            </head>\n" +
                "    <body>";
    }

    /**
     * Builds the fixed-top nav bar: an app store badge, a brand link back to the calendar, a
     * language menu and one entry per category.
     */
    private static String createNavBar(final String language, int month, int day,
       ArrayList<Category> categories) {
        String dayTitle = WebPageGenerator.getDayTitle(language, month, day);
        String fileName = WebPageGenerator.getFileName(month, day);

        StringBuilder navBarString = new StringBuilder();
        navBarString.append("<nav class=\"navbar " +
                "fixed-top navbar-expand-xl navbar-light bg-light\">\n" +
                "<a  href='https://play.google.com/store/apps/details?id=ru.lordetro.android.yourday&utm_source=history-calendar.example&utm_campaign=")
        .append(language)
                .append("&pcampaignid=MKT-Other-global-all-co-prtnr-py" +
                        "-PartBadge-Mar2515-1'>\n")
        .append("<img alt='Доступно в Google Play' " +
                "src='https://play.google.com/intl/en_us/badges/images/generic/")
                .append(language)
                .append("_badge_web_generic.png' height=\"60\"/>\n" +
                "</a>");
        // The brand link targets calendar.html at an anchor made of the first two characters of
        // getFileName(month, day); a shorter file name would throw
        // StringIndexOutOfBoundsException. Each language item points to /<code>/<fileName>.html,
        // the same day in another language folder.
        navBarString.append("<a  class=\"navbar-brand\" href=\"calendar.html#").append(fileName.substring(0, 2))
                .append("\"><span width='100%'>").append(dayTitle).append("</span></a>")
                .append("    <button class=\"navbar-toggler\" type=\"button\" data-toggle=\"collapse\" data" +
                        "-target=\"#navbarNav\" aria-controls=\"navbarNav\" aria-expanded=\"false" +
                        "\" aria-label=\"Toggle navigation\"><span class=\"navbar-toggler-icon\"></span></button>\n")
                .append("    <div class=\"collapse navbar-collapse\" id=\"navbarNav\">\n")
                .append("        <ul class=\"navbar-nav\">\n")
                .append("            <li class=\"nav-item dropdown\">\n")
                .append("                <a class=\"nav-link dropdown-toggle\" href=\"#\" id=\"langMenu\" data-toggl" +
                        "e=\"dropdown\" aria-haspopup=\"true\" aria-expanded=\"false\">").append(Localization.getString("lang", language)).append("</a>\n")
                .append("                <div class=\"dropdown-menu\" aria-labelledby=\"langMenu\">\n")
                .append("                       <a class=\"dropdown-item\" href=\"/de/").append(fileName).append(".html\">Deutsch</a>\n")
                .append("                       <a class=\"dropdown-item\" href=\"/en/").append(fileName).append(".html\">English</a>\n")
                .append("                       <a class=\"dropdown-item\" href=\"/es/").append(fileName).append(".html\">Español</a>\n")
                .append("                       <a class=\"dropdown-item\" href=\"/fr/").append(fileName).append(".html\">Français</a>\n")
                .append("                       <a class=\"dropdown-item\" href=\"/pt/").append(fileName).append(".html\">Português</a>\n")
                .append("                       <a class=\"dropdown-item\" href=\"/ru/").append(fileName).append(".html\">Русский</a>\n")
                .append("                </div>\n")
                .append("            </li>\n")
                .append("        </ul>\n")
                .append("        <ul class=\"navbar-nav ml-auto\">\n");
        // Mirrors createCategories so that each link matches an anchor there. Categories with two
        // or more subcategories get a dropdown of subcategory links; all others get a single link
        // to the category anchor.
        for (Category category : categories) {
            ArrayList<Subcategory> subcategories = category.getSubcategories();
            boolean addSubcategories = subcategories != null && subcategories.size() > 1;
            if (addSubcategories) {
                navBarString.append("            <li class=\"nav-item dropdown\">\n")
                        .append("                <a class=\"nav-link dropdown-toggle\" href=\"#\"" +
                                " id=\"langMenu\" data-toggle=\"dropdown\" aria-haspopup=\"true\" " +
                                "aria-expanded=\"false\">").append(escapeHtml(category.getName())).append("</a>\n")
                        .append("                <div class=\"dropdown-menu\" aria-labelledby=\"langMenu\">\n");
                for (Subcategory subcategory : subcategories) {

                    // The href joins the trimmed category and subcategory names: "Births " and "
                    // Poets" give #BirthsPoets, the same string createSubcategoryHeader writes as
                    // the anchor name.
                    navBarString.append("                    <a class=\"dropdown-item\" href=\"#")
                            .append(escapeHtml(category.getName().trim()))
                            .append(escapeHtml(subcategory.getName().trim()))
                            .append("\">");
                    // A subcategory with an empty name still gets a link, labelled with the
                    // category name. It leads to the anchor that createSubcategoryHeader writes
                    // without a heading.
                    if (!subcategory.getName().isEmpty()) {
                        navBarString.append(escapeHtml(subcategory.getName()));
                    } else {
                        navBarString.append(escapeHtml(category.getName()));
                    }
                    navBarString.append("</a>\n");
                }
                navBarString.append("                </div>\n")
                        .append("            </li>\n");
            } else {
                navBarString.append("            <li class=\"nav-item\"><a class=\"nav-link\" href=\"#");
                navBarString.append(escapeHtml(category.getName())).append("\">");
                navBarString.append(escapeHtml(category.getName())).append("</a></li>\n");
            }
        }
        navBarString.append("        </ul>\n" +
                "    </div>\n" +
                "</nav>\n");
        return navBarString.toString();
    }

    /**
     * The anchor is always written, even when no heading follows, so every dropdown link in the
     * nav bar has a target.
     */
    private static String createSubcategoryHeader(Category category, Subcategory subcategory) {
        StringBuilder tmpBuilder = new StringBuilder();
        tmpBuilder.append("<a name=\"").append(escapeHtml(category.getName().trim()))
                .append(escapeHtml(subcategory.getName().trim()))
                .append("\"></a>\n");
        // The emptiness test uses the untrimmed name, so a name made only of spaces still gets a
        // heading.
        if (!subcategory.getName().isEmpty()) {
            tmpBuilder.append("        <div class=\"heading\"></div>\n");
            tmpBuilder.append("<h3>").append(escapeHtml(subcategory.getName())).append("</h3>\n");
        }
        return tmpBuilder.toString();
    }
}
