/*
 * Wraps a PersonalProfileInfoMsg and an int errcode in private fields reached through getters and
 * setters. The no-argument constructors leave msg and personal_profile null and errcode 0.
 */
package com.mivanor.css.bean;

public class PersonalProfileInfo {
    private PersonalProfileInfoMsg msg;
    private int errcode;

    public PersonalProfileInfo() {
        super();
    }

    public PersonalProfileInfo(PersonalProfileInfoMsg msg, int errcode) {
        super();
        this.msg = msg;
        this.errcode = errcode;
    }

    public PersonalProfileInfoMsg getMsg() {
        return msg;
    }

    public void setMsg(PersonalProfileInfoMsg msg) {
        this.msg = msg;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    /**
     * Nests msg's own toString, for example PersonalProfileInfo [msg=PersonalProfileInfoMsg
     * [personal_profile=hi], errcode=0]; a null msg prints as msg=null.
     */
    @Override
    public String toString() {
        return "PersonalProfileInfo [msg=" + msg + ", errcode=" + errcode + "]";
    }

    /**
     * PersonalProfileInfoMsg is an inner class, so creating one needs an enclosing instance, as in
     * outer.new PersonalProfileInfoMsg(text).
     */
    public class PersonalProfileInfoMsg {
        private String personal_profile;

        public PersonalProfileInfoMsg() {
            super();
        }

        public PersonalProfileInfoMsg(String personal_profile) {
            super();
            this.personal_profile = personal_profile;
        }

        public String getPersonal_profile() {
            return personal_profile;
        }

        public void setPersonal_profile(String personal_profile) {
            this.personal_profile = personal_profile;
        }

        @Override
        public String toString() {
            return "PersonalProfileInfoMsg [personal_profile=" + personal_profile + "]";
        }
    }
}
