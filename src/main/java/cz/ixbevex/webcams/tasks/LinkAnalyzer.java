/*
 * Finds image addresses in a web page off the main thread and hands them to a listener as Link
 * objects. The background task calls collect on the given page, which adds image links to one set
 * and same-host page links to another. In deep mode, collect then runs on each of those pages,
 * adding only their images, so the search goes one level down. Both sets keep insertion order and
 * drop duplicates. The finished list reaches the listener on the main thread together with the
 * original url and the deep flag.
 */
package cz.ixbevex.webcams.tasks;

import android.content.Context;
import android.os.AsyncTask;

import cz.ixbevex.webcams.listeners.LinkAnalysisListener;
import cz.ixbevex.webcams.model.Link;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds image links in a web page. The shallow analysis reads the page itself; the deep one also
 * the pages and frames it links to on the same host.
 */
public class LinkAnalyzer {
    /**
     * Group 1 is the tag name, group 2 the attribute and group 3 the value, which ends at a quote,
     * whitespace or '>'. For example, <IMG class=x SRC='cam.png'> gives IMG, SRC and cam.png,
     * because case is ignored.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "<(img|a|frame|iframe)\\b[^>]*?\\b(src|href)\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
    /**
     * The path must end in one of these extensions; for example /live/cam.jpg matches and
     * /index.html does not.
     */
    private static final Pattern IMAGE = Pattern.compile(".*\\.(jpe?g|png|gif|bmp|mjpe?g|cgi)(\\?.*)?$",
            Pattern.CASE_INSENSITIVE);

    public void analyze(Context context, final String url, final boolean deep, final LinkAnalysisListener listener) {
        // The task is handed to AsyncRunner.executeParallel, so doInBackground runs off the main
        // thread and onPostExecute runs back on it.
        AsyncRunner.executeParallel(new AsyncTask<Void, Void, List<Link>>() {
            @Override
            protected List<Link> doInBackground(Void... voids) {
                Set<String> images = new LinkedHashSet<>();
                Set<String> pages = new LinkedHashSet<>();
                collect(url, images, pages);
                if (deep) {
                    for (String page : pages) {
                        // Each sub-page gets a fresh page set that is then discarded, so links
                        // found on sub-pages are never followed. This also means the pages set is
                        // not modified while it is being iterated.
                        collect(page, images, new LinkedHashSet<>());
                    }
                }
                List<Link> links = new ArrayList<>();
                for (String image : images) {
                    links.add(new Link(image));
                }
                return links;
            }

            @Override
            protected void onPostExecute(List<Link> links) {
                // This runs on the main thread. The list may be empty when nothing was found or no
                // page could be read.
                listener.onLinksAnalyzed(url, links, deep);
            }
        });
    }

    /**
     * Adds the page's image links to images, and its links to other pages of the same host to
     * pages. A page that can't be read adds nothing.
     */
    private static void collect(String pageUrl, Set<String> images, Set<String> pages) {
        try {
            URL page = new URL(pageUrl);
            URLConnection connection = page.openConnection();
            // Both timeouts are in milliseconds, so a slow host fails after about ten seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String contentType = connection.getContentType();
            // A missing content type is let through. Only a type that is known and not text, such
            // as an image or a stream, skips the page.
            if (contentType != null && !contentType.startsWith("text/")) {
                return;
            }
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // The size is checked before each write, so reading stops after about 1 MiB. The
                // last chunk can push the total up to 8191 bytes past that.
                for (int read; (read = in.read(buffer)) > 0 && html.size() < 1 << 20; ) {
                    html.write(buffer, 0, read);
                }
            }
            Matcher matcher = ATTRIBUTE.matcher(html.toString("UTF-8"));
            while (matcher.find()) {
                URL link = new URL(page, matcher.group(3).replace("&amp;", "&"));
                if (!link.getProtocol().startsWith("http")) {
                    continue;
                }
                // Every img tag counts as an image. Other tags count only when the path has an
                // image extension.
                if (matcher.group(1).equalsIgnoreCase("img") || IMAGE.matcher(link.getPath()).matches()) {
                    images.add(link.toString());
                } else if (link.getHost().equalsIgnoreCase(page.getHost())) {
                    pages.add(link.toString());
                }
            }
        } catch (Exception e) {
            // Nothing found on this page.
        }
    }
}
