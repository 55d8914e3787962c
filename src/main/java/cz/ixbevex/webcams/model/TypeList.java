/*
 * Defines the webcam category ids and builds the category tab list shown in a pager. The
 * constructor turns each catalogue id into a PagerTabBase whose title comes from a string resource
 * through getTitle, and stores it in one list. The static lookups getImage and getPreviewImage map
 * an id to a drawable for callers that only hold an id. getSortedTypeList and
 * getTypeListWithFavoriteCategories both change and return that same list, so the order of calls
 * matters. If favorite tabs should be numbered along with the rest, add them first and then sort.
 */
package cz.ixbevex.webcams.model;

import android.content.Context;

import cz.ixbevex.webcams.utils.PagerTabComparator;
import cz.elromex.webcamviewer.app.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static cz.ixbevex.webcams.model.TypeList.ByTypeId.*;

public class TypeList {

    /**
     * Ids for the categories, kept only at source level for lint checks on int parameters. The
     * values are not contiguous: the catalogue categories use 0 to 40, the favorite ids use 700 to
     * 702 and OWN_LOCAL uses 7000. An id therefore can't be used as an index into the tab list;
     * look it up by value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ByTypeId {
        int OWN_LOCAL = 7000;
        int AIRPORTS = 0;
        int ANIMALS = 1;
        int ASTRONOMY = 32;
        int BAYS = 33;
        int BEACHES = 2;
        int BRIDGES = 3;
        int BUILDINGS = 4;
        int CANALS = 34;
        int CASTLES = 5;
        int CHURCHES = 9;
        int CITIES = 6;
        int COASTS = 35;
        int CONSTRUCTIONS = 7;
        int FAVORITE_CATEGORY = 700;
        int FAVORITE_CATEGORY_2 = 701;
        int FAVORITE_CATEGORY_3 = 702;
        int FUN_PARKS = 31;
        int GOLF_RESORTS = 29;
        int HARBOURS = 8;
        int INDOORS = 10;
        int LAKES = 11;
        int LANDSCAPES = 12;
        int MARKET_SQUARE = 13;
        int METEO_STATIONS = 39;
        int MOUNTAINS = 14;
        int OTHERS = 15;
        int PARAGLIDING = 37;
        int PARKS = 16;
        int PLACES = 36;
        int POOLS = 17;
        int RADIO_STUDIOS = 18;
        int RAILWAYS = 19;
        int RESORTS = 38;
        int RIVERS = 20;
        int ROCKS = 30;
        int SHIPS = 24;
        int SKI_RESORTS = 21;
        int SPACE = 25;
        int SPORTS_AREAS = 40;
        int STATIONS = 26;
        int STREETS = 27;
        int SURFS = 28;
        int TRAFFIC_CAMERAS = 22;
        int UNIVERSITIES = 23;
    }

    /**
     * The single list that every instance method reads and changes. Both getters return this
     * object itself, so whatever a caller does to the returned list also changes later results of
     * this instance.
     */
    private final List<PagerTabBase> mTypeList = new ArrayList<>();

    /**
     * Leaves the list empty. getSortedTypeList on such an instance returns null until
     * getTypeListWithFavoriteCategories has added entries, and then only the three favorite tabs
     * are present.
     */
    public TypeList() {
    }

    /**
     * Adds one tab for each catalogue id from 0 through 40, in ascending id order, so there are 41
     * entries. OWN_LOCAL and the three favorite ids are not added here. The resulting order is not
     * the display order until getSortedTypeList sorts the list.
     */
    public TypeList(Context context) {
        mTypeList.add(buildPagerTabBase(context, AIRPORTS));
        mTypeList.add(buildPagerTabBase(context, ANIMALS));
        mTypeList.add(buildPagerTabBase(context, BEACHES));
        mTypeList.add(buildPagerTabBase(context, BRIDGES));
        mTypeList.add(buildPagerTabBase(context, BUILDINGS));
        mTypeList.add(buildPagerTabBase(context, CASTLES));
        mTypeList.add(buildPagerTabBase(context, CITIES));
        mTypeList.add(buildPagerTabBase(context, CONSTRUCTIONS));
        mTypeList.add(buildPagerTabBase(context, HARBOURS));
        mTypeList.add(buildPagerTabBase(context, CHURCHES));
        mTypeList.add(buildPagerTabBase(context, INDOORS));
        mTypeList.add(buildPagerTabBase(context, LAKES));
        mTypeList.add(buildPagerTabBase(context, LANDSCAPES));
        mTypeList.add(buildPagerTabBase(context, MARKET_SQUARE));
        mTypeList.add(buildPagerTabBase(context, MOUNTAINS));
        mTypeList.add(buildPagerTabBase(context, OTHERS));
        mTypeList.add(buildPagerTabBase(context, PARKS));
        mTypeList.add(buildPagerTabBase(context, POOLS));
        mTypeList.add(buildPagerTabBase(context, RADIO_STUDIOS));
        mTypeList.add(buildPagerTabBase(context, RAILWAYS));
        mTypeList.add(buildPagerTabBase(context, RIVERS));
        mTypeList.add(buildPagerTabBase(context, SKI_RESORTS));
        mTypeList.add(buildPagerTabBase(context, TRAFFIC_CAMERAS));
        mTypeList.add(buildPagerTabBase(context, UNIVERSITIES));
        mTypeList.add(buildPagerTabBase(context, SHIPS));
        mTypeList.add(buildPagerTabBase(context, SPACE));
        mTypeList.add(buildPagerTabBase(context, STATIONS));
        mTypeList.add(buildPagerTabBase(context, STREETS));
        mTypeList.add(buildPagerTabBase(context, SURFS));
        mTypeList.add(buildPagerTabBase(context, GOLF_RESORTS));
        mTypeList.add(buildPagerTabBase(context, ROCKS));
        mTypeList.add(buildPagerTabBase(context, FUN_PARKS));
        mTypeList.add(buildPagerTabBase(context, ASTRONOMY));
        mTypeList.add(buildPagerTabBase(context, BAYS));
        mTypeList.add(buildPagerTabBase(context, CANALS));
        mTypeList.add(buildPagerTabBase(context, COASTS));
        mTypeList.add(buildPagerTabBase(context, PLACES));
        mTypeList.add(buildPagerTabBase(context, PARAGLIDING));
        mTypeList.add(buildPagerTabBase(context, RESORTS));
        mTypeList.add(buildPagerTabBase(context, METEO_STATIONS));
        mTypeList.add(buildPagerTabBase(context, SPORTS_AREAS));
    }

    /**
     * Resolves the title string once, when the tab is built, using the given context. The tab
     * keeps the text of the locale that was current at that moment. An id that getTitle doesn't
     * know would get the text of R.string.error.
     */
    private PagerTabBase buildPagerTabBase(Context context, @TypeList.ByTypeId int typeId) {
        return new PagerTabBase(typeId, context.getString(getTitle(typeId)));
    }

    /**
     * Maps each ByTypeId value to its own full-size drawable, and each favorite id to its own
     * favorites image. Any other value falls back to the same image as FAVORITE_CATEGORY. For
     * example, getImage(BAYS), with BAYS being 33, returns image_bays, while getImage(99) returns
     * image_favorites.
     */
    public static int getImage(@TypeList.ByTypeId int typeId) {
        switch (typeId) {
            case OWN_LOCAL:
                return R.drawable.image_local_webcam;
            case AIRPORTS:
                return R.drawable.image_airports;
            case ANIMALS:
                return R.drawable.image_animals;
            case BEACHES:
                return R.drawable.image_beaches;
            case BRIDGES:
                return R.drawable.image_bridges;
            case BUILDINGS:
                return R.drawable.image_buildings;
            case CASTLES:
                return R.drawable.image_castles;
            case CITIES:
                return R.drawable.image_cities;
            case CONSTRUCTIONS:
                return R.drawable.image_constructions;
            case HARBOURS:
                return R.drawable.image_harbours;
            case CHURCHES:
                return R.drawable.image_churches;
            case INDOORS:
                return R.drawable.image_indoors;
            case LAKES:
                return R.drawable.image_lakes;
            case LANDSCAPES:
                return R.drawable.image_landscapes;
            case MARKET_SQUARE:
                return R.drawable.image_market_square;
            case MOUNTAINS:
                return R.drawable.image_mountains;
            case OTHERS:
                return R.drawable.image_others;
            case PARKS:
                return R.drawable.image_parks;
            case POOLS:
                return R.drawable.image_pools;
            case RADIO_STUDIOS:
                return R.drawable.image_radio_studios;
            case RAILWAYS:
                return R.drawable.image_railways;
            case RIVERS:
                return R.drawable.image_rivers;
            case SKI_RESORTS:
                return R.drawable.image_ski_resorts;
            case TRAFFIC_CAMERAS:
                return R.drawable.image_traffic_cameras;
            case UNIVERSITIES:
                return R.drawable.image_universities;
            case SHIPS:
                return R.drawable.image_ships;
            case SPACE:
                return R.drawable.image_space;
            case STATIONS:
                return R.drawable.image_stations;
            case STREETS:
                return R.drawable.image_streets;
            case SURFS:
                return R.drawable.image_surfs;
            case GOLF_RESORTS:
                return R.drawable.image_golf_resorts;
            case ROCKS:
                return R.drawable.image_rocks;
            case FUN_PARKS:
                return R.drawable.image_fun_parks;
            case ASTRONOMY:
                return R.drawable.image_astronomy;
            case BAYS:
                return R.drawable.image_bays;
            case CANALS:
                return R.drawable.image_canals;
            case COASTS:
                return R.drawable.image_coasts;
            case PLACES:
                return R.drawable.image_places;
            case PARAGLIDING:
                return R.drawable.image_paragliding;
            case RESORTS:
                return R.drawable.image_resorts;
            case METEO_STATIONS:
                return R.drawable.image_meteo_stations;
            case SPORTS_AREAS:
                return R.drawable.image_sports_areas;
            case FAVORITE_CATEGORY:
                return R.drawable.image_favorites;
            case FAVORITE_CATEGORY_2:
                return R.drawable.image_favorites2;
            case FAVORITE_CATEGORY_3:
                return R.drawable.image_favorites3;
            default:
                return R.drawable.image_favorites;
        }
    }

    /**
     * When type is 0, typeId is ignored and the local-webcam preview is returned. For example, (0,
     * AIRPORTS) yields image_local_webcam_preview and (1, AIRPORTS) yields image_airports_preview.
     */
    public static int getPreviewImage(int type, @TypeList.ByTypeId int typeId) {
        if (type == 0) {
            return R.drawable.image_local_webcam_preview;
        }
        // The favorite ids return the same full-size images as getImage, not preview variants.
        // OTHERS has no case of its own, so it reaches the default, which is also where any
        // unknown id ends up.
        switch (typeId) {
            case OWN_LOCAL:
                return R.drawable.image_local_webcam_preview;
            case AIRPORTS:
                return R.drawable.image_airports_preview;
            case ANIMALS:
                return R.drawable.image_animals_preview;
            case BEACHES:
                return R.drawable.image_beaches_preview;
            case BRIDGES:
                return R.drawable.image_bridges_preview;
            case BUILDINGS:
                return R.drawable.image_buildings_preview;
            case CASTLES:
                return R.drawable.image_castles_preview;
            case CITIES:
                return R.drawable.image_cities_preview;
            case CONSTRUCTIONS:
                return R.drawable.image_constructions_preview;
            case HARBOURS:
                return R.drawable.image_harbours_preview;
            case CHURCHES:
                return R.drawable.image_churches_preview;
            case INDOORS:
                return R.drawable.image_indoors_preview;
            case LAKES:
                return R.drawable.image_lakes_preview;
            case LANDSCAPES:
                return R.drawable.image_landscapes_preview;
            case MARKET_SQUARE:
                return R.drawable.image_market_square_preview;
            case MOUNTAINS:
                return R.drawable.image_mountains_preview;
            case PARKS:
                return R.drawable.image_parks_preview;
            case POOLS:
                return R.drawable.image_pools_preview;
            case RADIO_STUDIOS:
                return R.drawable.image_radio_studios_preview;
            case RAILWAYS:
                return R.drawable.image_railways_preview;
            case RIVERS:
                return R.drawable.image_rivers_preview;
            case SKI_RESORTS:
                return R.drawable.image_ski_resorts_preview;
            case TRAFFIC_CAMERAS:
                return R.drawable.image_traffic_cameras_preview;
            case UNIVERSITIES:
                return R.drawable.image_universities_preview;
            case SHIPS:
                return R.drawable.image_ships_preview;
            case SPACE:
                return R.drawable.image_space_preview;
            case STATIONS:
                return R.drawable.image_stations_preview;
            case STREETS:
                return R.drawable.image_streets_preview;
            case SURFS:
                return R.drawable.image_surfs_preview;
            case GOLF_RESORTS:
                return R.drawable.image_golf_resorts_preview;
            case ROCKS:
                return R.drawable.image_rocks_preview;
            case FUN_PARKS:
                return R.drawable.image_fun_parks_preview;
            case ASTRONOMY:
                return R.drawable.image_astronomy_preview;
            case BAYS:
                return R.drawable.image_bays_preview;
            case CANALS:
                return R.drawable.image_canals_preview;
            case COASTS:
                return R.drawable.image_coasts_preview;
            case PLACES:
                return R.drawable.image_places_preview;
            case PARAGLIDING:
                return R.drawable.image_paragliding_preview;
            case RESORTS:
                return R.drawable.image_resorts_preview;
            case METEO_STATIONS:
                return R.drawable.image_meteo_stations_preview;
            case SPORTS_AREAS:
                return R.drawable.image_sports_areas_preview;
            case FAVORITE_CATEGORY:
                return R.drawable.image_favorites;
            case FAVORITE_CATEGORY_2:
                return R.drawable.image_favorites2;
            case FAVORITE_CATEGORY_3:
                return R.drawable.image_favorites3;
            default:
                return R.drawable.image_others_preview;
        }
    }

    /**
     * Used only by buildPagerTabBase. All three favorite ids share one string, so their titles
     * can't be told apart. An unknown id resolves to R.string.error instead of throwing.
     */
    private static int getTitle(@TypeList.ByTypeId int typeId) {
        switch (typeId) {
            case OWN_LOCAL:
                return R.string.local_device;
            case AIRPORTS:
                return R.string.airports;
            case ANIMALS:
                return R.string.animals;
            case BEACHES:
                return R.string.beaches;
            case BRIDGES:
                return R.string.bridges;
            case BUILDINGS:
                return R.string.buildings;
            case CASTLES:
                return R.string.castles;
            case CITIES:
                return R.string.cities;
            case CONSTRUCTIONS:
                return R.string.constructions;
            case HARBOURS:
                return R.string.harbours;
            case CHURCHES:
                return R.string.churches;
            case INDOORS:
                return R.string.indoors;
            case LAKES:
                return R.string.lakes;
            case LANDSCAPES:
                return R.string.landscapes;
            case MARKET_SQUARE:
                return R.string.market_square;
            case MOUNTAINS:
                return R.string.mountains;
            case OTHERS:
                return R.string.others;
            case PARKS:
                return R.string.parks;
            case POOLS:
                return R.string.pools;
            case RADIO_STUDIOS:
                return R.string.radio_studios;
            case RAILWAYS:
                return R.string.railways;
            case RIVERS:
                return R.string.rivers;
            case SKI_RESORTS:
                return R.string.ski_resorts;
            case TRAFFIC_CAMERAS:
                return R.string.traffic_cameras;
            case UNIVERSITIES:
                return R.string.universities;
            case SHIPS:
                return R.string.ships;
            case SPACE:
                return R.string.space;
            case STATIONS:
                return R.string.stations;
            case STREETS:
                return R.string.streets;
            case SURFS:
                return R.string.surfs;
            case GOLF_RESORTS:
                return R.string.golf_resorts;
            case ROCKS:
                return R.string.rocks;
            case FUN_PARKS:
                return R.string.fun_parks;
            case ASTRONOMY:
                return R.string.astronomy;
            case BAYS:
                return R.string.bays;
            case CANALS:
                return R.string.canals;
            case COASTS:
                return R.string.coasts;
            case PLACES:
                return R.string.places;
            case PARAGLIDING:
                return R.string.paragliding;
            case RESORTS:
                return R.string.resorts;
            case METEO_STATIONS:
                return R.string.meteo_stations;
            case SPORTS_AREAS:
                return R.string.sports_areas;
            case FAVORITE_CATEGORY:
            case FAVORITE_CATEGORY_2:
            case FAVORITE_CATEGORY_3:
                return R.string.favorites;
            default:
                return R.string.error;
        }
    }

    /**
     * Sorts the shared list in place and returns it, or returns null rather than an empty list
     * when nothing has been added, so callers must check for null. Because the sort is in place,
     * any reference a caller obtained earlier sees the new order too.
     */
    public List<PagerTabBase> getSortedTypeList() {
        if (mTypeList.isEmpty()) {
            return null;
        }
        // The order comes entirely from PagerTabComparator; the list's insertion order has no
        // effect once it is sorted.
        Collections.sort(mTypeList, new PagerTabComparator());
        // Renumbers the positions to match the sorted order, starting at 0. For example, the tab
        // that sorts third gets position 2, so the positions always run 0 to size-1 without gaps
        // after this loop.
        int position = 0;
        for (PagerTabBase typeBase : mTypeList) {
            typeBase.setTabPosition(position);
            position++;
        }
        return mTypeList;
    }

    /**
     * Appends the three favorite tabs to the same list and returns that list. These tabs use the
     * one-argument constructor, so they don't get the context-resolved title that
     * buildPagerTabBase supplies. Nothing is deduplicated: each call adds three more entries. No
     * tab positions are set here; call getSortedTypeList afterwards to number them.
     */
    public List<PagerTabBase> getTypeListWithFavoriteCategories() {
        mTypeList.add(new PagerTabBase(FAVORITE_CATEGORY));
        mTypeList.add(new PagerTabBase(FAVORITE_CATEGORY_2));
        mTypeList.add(new PagerTabBase(FAVORITE_CATEGORY_3));
        return mTypeList;
    }
}
