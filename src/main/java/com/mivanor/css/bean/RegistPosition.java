/*
 * Holds a tree of area rows. A RegistPosition wraps resultList entries, and each entry carries its
 * own position and department lists plus a selection flag. All three nested types are inner,
 * non-static classes. A resultList can only be created through a RegistPosition instance, as in
 * outer.new resultList(), and a position or department only through a resultList instance. Each
 * level offers full and empty constructors, getters, setters and a toString that prints nested
 * lists through List.toString.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializing an instance also writes every resultList, position and department it reaches.
 * Because those are inner classes, each element keeps a reference to its enclosing object, which
 * is serialized with it.
 */
public class RegistPosition implements Serializable {
    /**
     * Starts as an empty ArrayList, so an object made with the no-argument constructor can be
     * iterated or appended to without a null check.
     */
    public List<resultList> resultLists=new ArrayList<>();

    public RegistPosition() {
    }

    /**
     * Keeps the given list reference rather than a copy, so later changes to that list show
     * through this object. Passing null leaves resultLists null, unlike the default constructor.
     */
    public RegistPosition(List<resultList> resultLists) {
        this.resultLists = resultLists;
    }

    public List<resultList> getResultLists() {
        return resultLists;
    }

    /**
     * Replaces the list wholesale with the caller's reference; null is stored as is.
     */
    public void setResultLists(List<resultList> resultLists) {
        this.resultLists = resultLists;
    }

    @Override
    public String toString() {
        // With an empty list this yields RegistPosition{resultLists=[]}; with a null list it
        // yields RegistPosition{resultLists=null}, because string concatenation prints null.
        return "RegistPosition{" +
                "resultLists=" + resultLists +
                '}';
    }

    /**
     * One row combining position fields (department_position_id, position_name) with department
     * fields (department_name, parent_department_id), which the nested position and department
     * classes split between them. An instance holds a hidden reference to the RegistPosition it
     * was created through.
     */
    public class resultList implements Serializable {
        public int area_id;
        public int level;
        public int parent_area_id;
        public int department_position_id;
        public int department_id;
        public int area_level;
        public String comment;
        public String position_name;
        public String department_name;
        public int parent_department_id;
        /**
         * Public and also reachable through isSelected() and setSelected(), so both routes read
         * and write the same flag.
         */
        public boolean isSelected;
        /**
         * Both lists start empty, so a resultList made with the no-argument constructor never
         * returns null from getPositions or getDepartments.
         */
        public List<position> positions=new ArrayList<>();
        public List<department> departments=new ArrayList<>();

        /**
         * Assigns all thirteen fields in parameter order. The positions and departments arguments
         * replace the empty lists from the field initialisers, so passing null here leaves them
         * null.
         */
        public resultList(int area_id, int level, int parent_area_id, int department_position_id, int department_id, int area_level, String comment, String position_name, String department_name, int parent_department_id, boolean isSelected, List<position> positions, List<department> departments) {
            this.area_id = area_id;
            this.level = level;
            this.parent_area_id = parent_area_id;
            this.department_position_id = department_position_id;
            this.department_id = department_id;
            this.area_level = area_level;
            this.comment = comment;
            this.position_name = position_name;
            this.department_name = department_name;
            this.parent_department_id = parent_department_id;
            this.isSelected = isSelected;
            this.positions = positions;
            this.departments = departments;
        }

        /**
         * Leaves every int at 0, every String null, isSelected false and both lists empty.
         */
        public resultList() {
        }

        public int getDepartment_position_id() {
            return department_position_id;
        }

        public void setDepartment_position_id(int department_position_id) {
            this.department_position_id = department_position_id;
        }

        public String getPosition_name() {
            return position_name;
        }

        public void setPosition_name(String position_name) {
            this.position_name = position_name;
        }

        public int getArea_id() {
            return area_id;
        }

        public void setArea_id(int area_id) {
            this.area_id = area_id;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getParent_area_id() {
            return parent_area_id;
        }

        public void setParent_area_id(int parent_area_id) {
            this.parent_area_id = parent_area_id;
        }

        public int getDepartment_id() {
            return department_id;
        }

        public void setDepartment_id(int department_id) {
            this.department_id = department_id;
        }

        public int getArea_level() {
            return area_level;
        }

        public void setArea_level(int area_level) {
            this.area_level = area_level;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getDepartment_name() {
            return department_name;
        }

        public void setDepartment_name(String department_name) {
            this.department_name = department_name;
        }

        public int getParent_department_id() {
            return parent_department_id;
        }

        public void setParent_department_id(int parent_department_id) {
            this.parent_department_id = parent_department_id;
        }

        public boolean isSelected() {
            return isSelected;
        }

        /**
         * Writes the public isSelected field; after setSelected(true), isSelected() returns true.
         */
        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public List<position> getPositions() {
            return positions;
        }

        public void setPositions(List<position> positions) {
            this.positions = positions;
        }

        public List<department> getDepartments() {
            return departments;
        }

        public void setDepartments(List<department> departments) {
            this.departments = departments;
        }

        @Override
        public String toString() {
            // Prints every field in declaration order and nests both lists, whose elements print
            // through their own toString. String fields are wrapped in single quotes, so a null
            // comment prints as comment='null'. With both lists empty the text ends in
            // positions=[], departments=[]}.
            return "resultList{" +
                    "area_id=" + area_id +
                    ", level=" + level +
                    ", parent_area_id=" + parent_area_id +
                    ", department_position_id=" + department_position_id +
                    ", department_id=" + department_id +
                    ", area_level=" + area_level +
                    ", comment='" + comment + '\'' +
                    ", position_name='" + position_name + '\'' +
                    ", department_name='" + department_name + '\'' +
                    ", parent_department_id=" + parent_department_id +
                    ", isSelected=" + isSelected +
                    ", positions=" + positions +
                    ", departments=" + departments +
                    '}';
        }

        /**
         * Inner class of resultList, created as row.new position(), so it needs a resultList,
         * which in turn needs a RegistPosition. It carries the position subset of resultList's
         * fields and has no department_name or parent_department_id.
         */
        public class position implements Serializable {
            public int area_id;
            public int level;
            public int parent_area_id;
            public int department_position_id;
            public int department_id;
            public int area_level;
            public String comment;
            public String position_name;

            /**
             * Assigns the eight fields in parameter order; position_name comes last.
             */
            public position(int area_id, int level, int parent_area_id, int department_position_id, int department_id, int area_level, String comment, String position_name) {
                this.area_id = area_id;
                this.level = level;
                this.parent_area_id = parent_area_id;
                this.department_position_id = department_position_id;
                this.department_id = department_id;
                this.area_level = area_level;
                this.comment = comment;
                this.position_name = position_name;
            }

            /**
             * Leaves every int at 0 and both Strings null.
             */
            public position() {
            }

            public int getArea_id() {
                return area_id;
            }

            public void setArea_id(int area_id) {
                this.area_id = area_id;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public int getParent_area_id() {
                return parent_area_id;
            }

            public void setParent_area_id(int parent_area_id) {
                this.parent_area_id = parent_area_id;
            }

            public int getDepartment_position_id() {
                return department_position_id;
            }

            public void setDepartment_position_id(int department_position_id) {
                this.department_position_id = department_position_id;
            }

            public int getDepartment_id() {
                return department_id;
            }

            public void setDepartment_id(int department_id) {
                this.department_id = department_id;
            }

            public int getArea_level() {
                return area_level;
            }

            public void setArea_level(int area_level) {
                this.area_level = area_level;
            }

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public String getPosition_name() {
                return position_name;
            }

            public void setPosition_name(String position_name) {
                this.position_name = position_name;
            }

            @Override
            public String toString() {
                // For new position() this prints position{area_id=0, level=0, parent_area_id=0,
                // department_position_id=0, department_id=0, area_level=0, comment='null',
                // position_name='null'}.
                return "position{" +
                        "area_id=" + area_id +
                        ", level=" + level +
                        ", parent_area_id=" + parent_area_id +
                        ", department_position_id=" + department_position_id +
                        ", department_id=" + department_id +
                        ", area_level=" + area_level +
                        ", comment='" + comment + '\'' +
                        ", position_name='" + position_name + '\'' +
                        '}';
            }
        }

        /**
         * Inner class of resultList, created the same way as position. It carries department_name
         * and parent_department_id but no department_position_id or position_name.
         */
        public class department implements Serializable {
            public int area_id;
            public int level;
            public int parent_area_id;
            public int department_id;
            public int area_level;
            public String comment;
            public String department_name;
            public int parent_department_id;

            /**
             * Assigns the eight fields in parameter order. department_name comes before the last
             * argument, parent_department_id, so both String and int positions must line up with
             * this order.
             */
            public department(int area_id, int level, int parent_area_id, int department_id, int area_level, String comment, String department_name, int parent_department_id) {
                this.area_id = area_id;
                this.level = level;
                this.parent_area_id = parent_area_id;
                this.department_id = department_id;
                this.area_level = area_level;
                this.comment = comment;
                this.department_name = department_name;
                this.parent_department_id = parent_department_id;
            }

            /**
             * Leaves every int at 0 and both Strings null.
             */
            public department() {
            }

            public int getArea_id() {
                return area_id;
            }

            public void setArea_id(int area_id) {
                this.area_id = area_id;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public int getParent_area_id() {
                return parent_area_id;
            }

            public void setParent_area_id(int parent_area_id) {
                this.parent_area_id = parent_area_id;
            }

            public int getDepartment_id() {
                return department_id;
            }

            public void setDepartment_id(int department_id) {
                this.department_id = department_id;
            }

            public int getArea_level() {
                return area_level;
            }

            public void setArea_level(int area_level) {
                this.area_level = area_level;
            }

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public String getDepartment_name() {
                return department_name;
            }

            public void setDepartment_name(String department_name) {
                this.department_name = department_name;
            }

            public int getParent_department_id() {
                return parent_department_id;
            }

            public void setParent_department_id(int parent_department_id) {
                this.parent_department_id = parent_department_id;
            }

            @Override
            public String toString() {
                // Prints all eight fields in declaration order and quotes the two String fields;
                // for new department() that gives comment='null' and department_name='null'.
                return "department{" +
                        "area_id=" + area_id +
                        ", level=" + level +
                        ", parent_area_id=" + parent_area_id +
                        ", department_id=" + department_id +
                        ", area_level=" + area_level +
                        ", comment='" + comment + '\'' +
                        ", department_name='" + department_name + '\'' +
                        ", parent_department_id=" + parent_department_id +
                        '}';
            }
        }
    }
}
