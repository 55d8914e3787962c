package cz.ixbevex.webcams.listeners;

public interface DataChangeListener {
    void onDataChanged(boolean fullRefresh);
}
