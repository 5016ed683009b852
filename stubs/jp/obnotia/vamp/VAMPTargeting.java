// Stand-in for the VAMP ad SDK (not available here): who the ads are for.
package jp.obnotia.vamp;

import java.util.Date;

public class VAMPTargeting {
    public enum Gender {
        UNKNOWN,
        MALE,
        FEMALE
    }

    private Gender gender = Gender.UNKNOWN;
    private Date birthday;

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }
}
