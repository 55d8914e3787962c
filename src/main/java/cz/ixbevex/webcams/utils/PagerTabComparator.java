package cz.ixbevex.webcams.utils;

import cz.ixbevex.webcams.model.PagerTabBase;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders tabs by title as the current locale sorts text; tabs without a title go last.
 */
public class PagerTabComparator implements Comparator<PagerTabBase> {
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(PagerTabBase first, PagerTabBase second) {
        if (first.getTitle() == null || second.getTitle() == null) {
            return (first.getTitle() == null ? 1 : 0) - (second.getTitle() == null ? 1 : 0);
        }
        return collator.compare(first.getTitle(), second.getTitle());
    }
}
