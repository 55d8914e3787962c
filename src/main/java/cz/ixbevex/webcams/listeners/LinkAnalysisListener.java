package cz.ixbevex.webcams.listeners;

import cz.ixbevex.webcams.model.Link;

import java.util.List;

public interface LinkAnalysisListener {
    void onLinksAnalyzed(String url, List<Link> links, boolean isDeepAnalysis);
}
