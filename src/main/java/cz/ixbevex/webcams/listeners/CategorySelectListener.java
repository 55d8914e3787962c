package cz.ixbevex.webcams.listeners;

import cz.ixbevex.webcams.model.FavoriteCategory;

public interface CategorySelectListener {
    void onCategorySelected(FavoriteCategory category);
}
