package nz.co.dalrelin.android.crichq.util;

import android.location.Address;

import com.j256.ormlite.dao.ForeignCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.location.Country;
import nz.co.dalrelin.android.crichq.location.CountryDao;
import nz.co.dalrelin.android.crichq.location.Region;
import nz.co.dalrelin.android.crichq.location.RegionDao;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton used to manage the locations throughout the app
 */
public enum LocationManager {
    /**
     * Enum singleton: the constructor runs once, on first use, and loads every country and region
     * from the database into the maps below.
     */
    INSTANCE;

    /**
     * Keyed by country name, so values() come back in name order; this map's monitor also guards
     * the three other maps.
     */
    private final TreeMap<String, Country> orderedLocations = new TreeMap<>();
    /**
     * Region names are not qualified by country, so a later region with the same name replaces an
     * earlier one here.
     */
    private final Map<String, Region> mapNameToRegion = new HashMap<>();
    private final Map<Integer, Region> mapBackendIdToRegion = new HashMap<>();
    private final Map<Integer, Country> mapBackendIdToCountry = new HashMap<>();

    LocationManager() {
        // Holds the shared lock so no reader sees the maps while they are half filled.
        synchronized (orderedLocations) {
            CountryDao countryDao = DatabaseOrmManager.getInstance().getCountryDao();
            for (Country country : countryDao.queryForAll()) {
                mapBackendIdToCountry.put(country.getBackendId(), country);
                orderedLocations.put(country.getName(), country);
                ForeignCollection<Region> regions = country.getRegions();
                // A country loaded without its regions contributes only its own entry.
                if (regions != null) {
                    for (Region region : regions) {
                        mapNameToRegion.put(region.getName(), region);
                        mapBackendIdToRegion.put(region.getBackendId(), region);
                    }
                }
            }
        }
    }

    /**
     * Returns the backend id of the best match for the address: the region when its admin area
     * names a known region, otherwise the country, otherwise -1. A missing or empty country name
     * gives -1 even if the admin area would match.
     */
    public int matchAddress(@Nullable Address address) {
        int locationId = -1;
        if (address != null) {
            String countryName = address.getCountryName();
            if (countryName != null && !countryName.isEmpty()) {
                String regionName = address.getAdminArea();
                if (regionName != null && !regionName.isEmpty()) {
                    Region region = getRegion(regionName);
                    if (region != null) {
                        locationId = region.getBackendId();
                    }
                }
                // Still -1 here means there was no admin area or it named no known region, so fall
                // back to the country.
                if (locationId == -1) {
                    Country country = getCountry(countryName);
                    if (country != null) {
                        locationId = country.getBackendId();
                    }
                }
            }
        }

        return locationId;
    }

    /**
     * Returns a fresh copy in country-name order, so callers can change or keep it without
     * touching the shared map.
     */
    @NotNull
    public List<Country> getSortedListCountries() {
        synchronized (orderedLocations) {
            return new ArrayList<>(orderedLocations.values());
        }
    }

    /**
     * Method to get the country from country name
     *
     * @param countryName the name of the country to lookup
     * @return the country associated to the country name
     */
    public Country getCountry(String countryName) {
        synchronized (orderedLocations) {
            return orderedLocations.get(countryName);
        }
    }

    /**
     * Method to get the country info from backend id
     *
     * @param backendId the id of the country to lookup
     * @return the country associated to backend id
     */
    public Country getCountry(Integer backendId) {
        synchronized (orderedLocations) {
            return mapBackendIdToCountry.get(backendId);
        }
    }

    /**
     * Method to get the region info from backend id
     *
     * @param backendId the id of the region to lookup
     * @return the region associated to backend id
     */
    public Region getRegion(Integer backendId) {
        synchronized (orderedLocations) {
            return mapBackendIdToRegion.get(backendId);
        }
    }

    /**
     * Method to get the location string
     *
     * @param locationId the id of the location to lookup
     * @return the location string
     */
    public String getLocationString(int locationId) {
        // A region id is looked up before a country id, so if both tables use the same number the
        // region wins.
        String locationName;
        synchronized (orderedLocations) {
            Region region = mapBackendIdToRegion.get(locationId);
            // Formats a region as "Region, Country". An id with no region or country gives an
            // empty string, not null.
            if (region != null && region.getBackendId() != -1) {
                locationName = region.getName() + ", " + region.getCountry().getName();
            } else {
                Country country = mapBackendIdToCountry.get(locationId);
                if (country != null) {
                    locationName = country.getName();
                } else {
                    locationName = "";
                }
            }
        }

        return locationName;
    }

    /**
     * Method to get the region info from region name
     *
     * @param name the name of the region to lookup
     * @return the region associated to region name
     */
    public Region getRegion(String name) {
        synchronized (orderedLocations) {
            return mapNameToRegion.get(name);
        }
    }

    /**
     * Update the countries and regions from the given json
     *
     * @param locationsJson json array of the countries and regions
     */
    public void updateLocations(@NotNull JSONArray locationsJson) {
        // Replaces every country and region, both in the database and in memory, under the lock so
        // readers see either the old set or the new one.
        synchronized (orderedLocations) {
            // The table clears and the writes that follow are queued through the threaded helpers;
            // nothing here waits for them to finish.
            DatabaseOrmManager.getInstance().clearTableThreaded(Country.class);
            DatabaseOrmManager.getInstance().clearTableThreaded(Region.class);
            orderedLocations.clear();
            mapNameToRegion.clear();
            mapBackendIdToRegion.clear();
            mapBackendIdToCountry.clear();

            CountryDao countryDao = DatabaseOrmManager.getInstance().getCountryDao();
            RegionDao regionDao = DatabaseOrmManager.getInstance().getRegionDao();
            for (int i = 0; i < locationsJson.length(); i++) {
                try {
                    JSONObject jObj = locationsJson.getJSONObject(i);
                    Country country = new Country(jObj);
                    // persist the country to the database
                    DatabaseOrmManager.getInstance().createOrUpdateEntityThreaded(country, countryDao);
                    mapBackendIdToCountry.put(country.getBackendId(), country);
                    orderedLocations.put(country.getName(), country);
                    // Every country object must carry a "regions" array; if it is missing, the
                    // JSONException below stops the update with countries up to that point already
                    // replaced.
                    JSONArray jRegions = jObj.getJSONArray("regions");
                    for (int j = 0; j < jRegions.length(); j++) {
                        JSONObject jRegion = jRegions.getJSONObject(j);
                        Region region = new Region(jRegion, country);
                        mapNameToRegion.put(region.getName(), region);
                        mapBackendIdToRegion.put(region.getBackendId(), region);
                        DatabaseOrmManager.getInstance().createOrUpdateEntityThreaded(region, regionDao);
                    }
                    // The country is refreshed after its regions are written so its region
                    // collection can reflect them.
                    DatabaseOrmManager.getInstance().refreshEntityThreaded(country);
                } catch (JSONException e) {
                    // Rethrows the JSONException unchecked; whatever was already cleared and added
                    // stays as it is.
                    throw UncheckedThrow.throwUnchecked(e);
                }
            }

            // Runs only after all the maps are rebuilt, so the user's location id is set against
            // the new data.
            AppManager.getInstance().setUserLocationId();
        }
    }
}
