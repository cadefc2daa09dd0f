/*
 * Holds a list of towns entries, each with an id, a name, coordinates and a selection flag. towns
 * is an inner class, so an instance needs an enclosing SelectorLocale.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

public class SelectorLocale implements Serializable {
    public List<towns> townsList;

    public class towns implements Serializable {
        public int town_id;
        public String town_name;
        public int district_id;
        /**
         * The coordinates are longs, so only whole values fit.
         */
        public long loc_lat;
        public long loc_lon;
        public boolean isSelect;

        @Override
        public String toString() {
            return "townsList{" +
                    "town_id=" + town_id +
                    ", town_name='" + town_name + '\'' +
                    ", district_id=" + district_id +
                    ", loc_lat=" + loc_lat +
                    ", loc_lon=" + loc_lon +
                    '}';
        }
    }
}
