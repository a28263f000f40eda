/*
 * Loads a country, province, city and district tree from the app's area.json asset and serves it
 * through one shared instance. Each level has a Moshi @FromJson adapter that reads short keys and
 * uses the code when no display name is given. Parent levels parse their child array through
 * JsonUtils2 and file each child in a LinkedHashMap keyed by its code, which keeps the asset's
 * order. The first getInstance call builds the instance and parses the whole file on the calling
 * thread; later calls return the same object.
 */
package com.ixsalia.models;

import android.content.Context;

import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.util.log.Logger2;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.ToJson;
import com.squareup.moshi.Types;

import hugo.weaving.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

public class AddressProvider {

    public static class LatLng {
        double latitude;
        double longitude;

        /**
         * The input must hold a latitude and a longitude separated by a comma; null or empty input
         * throws IllegalArgumentException, and a non-numeric part makes parseDouble throw
         * NumberFormatException.
         */
        public LatLng(String location) {
            if (location == null || "".equals(location))
                throw new IllegalArgumentException();
            // Example: "31.23,121.47" gives latitude 31.23 and longitude 121.47; any parts after a
            // second comma are ignored.
            final String[] latlng = location.split(",");
            latitude = Double.parseDouble(latlng[0]);
            longitude = Double.parseDouble(latlng[1]);
        }

        @Override
        public String toString() {
            // Prints as braces around the two numbers, e.g. {31.23,121.47}, and the District and
            // City toString outputs embed this form.
            return "{" + latitude + "," + longitude + "}";
        }
    }

    /**
     * Lowest level of the tree: a code, a display label and a location, stored in its city's map
     * under the code.
     */
    public static class District {
        String code;
        String displayName;

        public District(final String code, final String displayName, final LatLng location) {
            this.code = code;
            this.displayName = displayName;
            this.location = location;
        }

        void linkCity(final City city) {
        }

        public String getCode() {
            return code;
        }

        /** The district's name as the shop presenters store it: its code, the key its city lists it by. */
        public String getName() {
            return code;
        }

        @Override
        public String toString() {
            // Example: display name "East" with location 31.2,121.5 prints "East: {31.2,121.5}".
            return displayName + ": " + location.toString();
        }

        LatLng location;

        /**
         * Builds one District from an object whose keys are n for the code, s for the display name
         * and p for the "lat,lng" location string.
         */
        @SuppressWarnings("unused")
        public static class DistrictJsonAdapter {
            @FromJson
            public District fromJson(JsonReader reader) throws IOException {
                // The read is bracketed by beginObject and endObject, so the reader is left just
                // past this object and ready for the next array element.
                reader.beginObject();
                String code = null;
                String displayName = null;
                // Keys may come in any order, and a key that is absent leaves its value null, so a
                // District can end up with a null location.
                LatLng location = null;

                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        // code
                        case "n":
                            code = reader.nextString();
                            break;
                        case "s":
                            displayName = reader.nextString();
                            break;
                        case "p":
                            location = new LatLng(reader.nextString());
                            break;
                    }
                }
                reader.endObject();

                // Example: {"n":"A01"} with no "s" yields a district whose code and display name
                // are both "A01".
                if (displayName == null)
                    displayName = code;

                return new District(code, displayName, location);
            }

            @ToJson
            public void toJson(JsonWriter writer, District value) throws IllegalAccessException {
                throw new IllegalAccessException("not implemented");
            }
        }
    }

    /**
     * Middle level of the tree: the city's own code, label and location, plus its districts keyed
     * by district code in asset order.
     */
    public static class City {
        String name;
        String displayName;

        public City(final String name, final String displayName, final LatLng location) {
            this.name = name;
            this.displayName = displayName;
            this.location = location;
        }

        /**
         * Returns the live map, so a caller that changes it changes this city.
         */
        public LinkedHashMap<String, District> getDistricts() {
            return districts;
        }

        public String getName() {
            return name;
        }

        public LatLng getLocation() {
            return location;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String toString() {
            return displayName + ": " + location.toString() + " " + districts.toString();
        }

        void linkProvince(final Province province) {
        }

        void addDistrict(final District district) {
            // A second district with the same code replaces the first but keeps the first one's
            // position, because LinkedHashMap.put on an existing key does not change its insertion
            // order.
            districts.put(district.getCode(), district);
        }

        LatLng location;
        /**
         * Starts empty and no code here sets it to null, so getDistricts and toString always have
         * a map.
         */
        LinkedHashMap<String, District> districts = new LinkedHashMap<>();

        @SuppressWarnings("unused")
        public static class CityJsonAdapter {

            /**
             * Reads keys n, s and p as District does, plus l, which holds the city's array of
             * district objects parsed as List<District>.
             */
            @FromJson
            City fromJson(JsonReader reader) throws IOException {
                String code = null;
                String displayName = null;
                LatLng location = null;
                // Starts as an empty list rather than null, so a city object with no "l" key still
                // reaches the size check and takes the single-district branch.
                List<District> districts = new ArrayList<>();

                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        // code
                        case "n":
                            code = reader.nextString();
                            break;
                        case "s":
                            displayName = reader.nextString();
                            break;
                        case "p":
                            location = new LatLng(reader.nextString());
                            break;
                        case "l":
                            districts = JsonUtils2.fromJson(reader, Types.newParameterizedType(List.class, District.class));
                            break;
                    }
                }
                reader.endObject();
                if(displayName == null)
                    displayName = code;

                final City city = new City(code, displayName, location);
                // Districts are added in array order, so iterating the city's map follows the
                // order of the asset.
                if (districts.size() > 0) {
                    for (District district: districts) {
                        city.addDistrict(district);
                        district.linkCity(city);
                    }
                } else {
                    // A city without districts gets one district standing for itself
                    Logger2.d("tag", String.format("%s has no district", city.getName()));
                    // Example: a city with code "C1" and no district array ends up with districts
                    // {"C1" -> district with code "C1" and the city's display name and location},
                    // so lookups that always go through the district map still find an entry.
                    final District district = new District(city.getName(), city.getDisplayName(), city.getLocation());
                    city.addDistrict(district);
                    district.linkCity(city);
                }

                return city;
            }

            @ToJson
            void toJson(JsonWriter writer, City value) throws IllegalAccessException {
                throw new IllegalAccessException("not implemented");
            }
        }
    }

    /**
     * Top level below the country: a code, a display label, its cities keyed by city code in asset
     * order, and a capital.
     */
    public static class Province {
        String name;
        String displayName;
        LinkedHashMap<String, City> cities = new LinkedHashMap<>();
        /**
         * Set by the adapter to the first city in the province's array.
         */
        City capital;

        public Province(final String name, final String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        void linkCountry(final Country country) {
        }

        void addCity(final City city) {
            // The key is City.getName, which holds the city's "n" code; a duplicate code replaces
            // the earlier city in place, as in City.addDistrict.
            cities.put(city.getName(), city);
        }

        void setCapital(final City capital) {
            this.capital = capital;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return displayName + ": " + cities.toString();
        }

        public City getCapital() {
            return capital;
        }

        /**
         * Returns the live map, so a caller that changes it changes this province.
         */
        public LinkedHashMap<String, City> getCities() {
            return cities;
        }

        @SuppressWarnings("unused")
        public static class ProvinceJsonAdapter {

            /**
             * Reads keys n, s and l, where l is the province's array of city objects parsed as
             * List<City>; the loop and the capital step below both read that list, so an "l" array
             * with at least one city is needed for the call to complete.
             */
            @FromJson
            Province fromJson(JsonReader reader) throws IOException {
                String code = null;
                String displayName = null;
                List<City> cities = null;
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        // code
                        case "n":
                            code = reader.nextString();
                            break;
                        case "s":
                            displayName = reader.nextString();
                            break;
                        case "l":
                            cities = JsonUtils2.fromJson(reader, Types.newParameterizedType(List.class, City.class));
                            break;
                    }
                }
                reader.endObject();

                if (displayName == null)
                    displayName = code;

                final Province province =  new Province(code, displayName);

                for (City city: cities) {
                    province.addCity(city);
                    city.linkProvince(province);
                }
                // The capital is chosen by position, not by key: cities [X, Y] give capital X.
                province.setCapital(cities.get(0));

                return province;
            }

            @ToJson
            void toJson(JsonWriter writer, Province value) throws IllegalAccessException {
                throw new IllegalAccessException("not implemented");
            }
        }
    }

    /**
     * Root of the tree: a name and the provinces keyed by province code in asset order.
     */
    public static class Country {
        String name;
        LinkedHashMap<String, Province> provinces = new LinkedHashMap<>();

        public Country(final String name) {
            this.name = name;
        }

        void linkProvince(final Province province) {
        }

        void addProvince(final Province province) {
            // A null province is skipped, so a null element in the parsed list adds no entry and
            // no null key.
            if (province == null)
                return;

            provinces.put(province.getName(), province);
        }

        @Override
        public String toString() {
            return name + ": " + provinces.toString();
        }

        public LinkedHashMap<String, Province> getProvinces() {
            return provinces;
        }

        @SuppressWarnings("unused")
        public static class CountryJsonAdapter {

            /**
             * Reads only keys n and l, since a country has no display name or location; the
             * provinces in l are added in array order.
             */
            @FromJson
            Country fromJson(JsonReader reader) throws IOException {
                String name = null;
                List<Province> provinces = null;
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "n":
                            name = reader.nextString();
                            break;
                        case "l":
                            provinces = JsonUtils2.fromJson(reader, Types.newParameterizedType(List.class, Province.class));
                            break;
                    }
                }
                reader.endObject();
                final Country country = new Country(name);
                for (Province province: provinces) {
                    country.addProvince(province);
                    province.linkCountry(country);
                }
                country.linkProvince(provinces.get(0));
                return country;
            }

            @ToJson
            void toJson(JsonWriter writer, Country value) throws IllegalAccessException {
                throw new IllegalAccessException("not implemented");
            }
        }
    }


    /**
     * Parsing happens here, so construction blocks until area.json has been read; if loading
     * fails, getCountry returns null.
     */
    private AddressProvider(Context context) {
        this.context = context;

        loadAreaData();
    }

    /**
     * Declared volatile so that, under double-checked locking, a thread that sees a non-null
     * instance also sees its fully built fields.
     */
    static volatile AddressProvider instance;

    /**
     * The unlocked check keeps later calls cheap, and the second check inside the lock stops two
     * threads that race on the first call from both parsing the file. The application context is
     * stored so the shared instance does not hold on to an Activity passed in by a caller.
     */
    public static AddressProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (AddressProvider.class) {
                if (instance == null) {
                    instance = new AddressProvider(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Application context taken from getInstance, used here only to open assets.
     */
    Context context;


    /**
     * Returns true only when the whole Country was parsed. If the asset cannot be opened, or
     * parsing throws an IOException, the error is printed, country stays null and the method
     * returns false.
     */
    @DebugLog
    private boolean loadAreaData() {
        InputStream istr = null;
        BufferedSource source;
        JsonReader jsonReader;
        try {
            istr = context.getAssets().open("area.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The JsonReader wraps the asset stream, so closing it in the finally block also closes
        // the stream, on success as well as on failure.
        if (istr != null) {
            source = Okio.buffer(Okio.source(istr));
            jsonReader = JsonReader.of(source);
            try {
                 country = JsonUtils2.fromJson(jsonReader, Country.class);

                 return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Null until loadAreaData succeeds, and written only during construction.
     */
    Country country;

    public Country getCountry() {
        return country;
    }
}
