/*
 * Keeps two parallel flag tables indexed by LocaleFlag ordinal, plus a default flag, and uses them
 * to choose one LocaleFlag for a requested Locale. The first table marks which locales may be
 * chosen at all, and the second marks which of those are currently chosen. set and setDefault
 * refuse flags that the tables do not allow. Removing support also clears the set entry and the
 * default, so the two tables stay consistent. selectFlag tries the locale's own flag first, then
 * the default, then the lowest-ordinal set flag.
 */
package jp.quatenex.android.commons.util;

import java.util.Locale;

public class LocaleSelectSetImpl implements LocaleSelectSet {

    /**
     * One entry per LocaleFlag ordinal; set throws NotSupportedLocaleException for a flag whose
     * entry here is false.
     */
    protected final boolean[] supportedFlags;

    /**
     * Same length and indexing as supportedFlags; selectFlag only picks the requested locale's own
     * flag, or scans for a fallback, among entries that are true here.
     */
    protected final boolean[] setFlags;

    /**
     * Fallback for selectFlag; it becomes null when the unset methods remove it, and selection
     * then scans setFlags.
     */
    protected LocaleFlag defaultFlag;

    public LocaleSelectSetImpl() {
        // Sized by the number of LocaleFlag constants, so ordinal() can index both arrays
        // directly.
        int arraySize = LocaleFlag.values().length;
        this.supportedFlags = new boolean[arraySize];
        this.setFlags = new boolean[arraySize];

        // Runs after both arrays exist; it marks every locale supported and set, with en as the
        // default.
        init();
    }

    public LocaleSelectSetImpl(LocaleSelectSetImpl object) {
        // Takes its size from the source, and clone then copies this object's length of entries
        // from it.
        int arraySize = object.supportedFlags.length;
        this.supportedFlags = new boolean[arraySize];
        this.setFlags = new boolean[arraySize];

        clone(object);
    }

    protected void init() {
        for (int i = 0; i < supportedFlags.length; i++) {
            supportedFlags[i] = true;
            setFlags[i] = true;
        }
        defaultFlag = LocaleFlag.en;
    }

    protected void clone(LocaleSelectSetImpl object) {
        int length = supportedFlags.length;
        System.arraycopy(object.supportedFlags, 0, supportedFlags, 0, length);
        System.arraycopy(object.setFlags, 0, setFlags, 0, length);
        defaultFlag = object.defaultFlag;
    }

    @Override
    public LocaleFlag getDefault() {
        return defaultFlag;
    }

    @Override
    public boolean isSet(LocaleFlag localeFlag) {
        // A null flag reports false instead of throwing.
        return localeFlag == null ? false : setFlags[localeFlag.ordinal()];
    }

    @Override
    public boolean isSupported(LocaleFlag localeFlag) {
        return localeFlag == null ? false : supportedFlags[localeFlag.ordinal()];
    }

    @Override
    public void set(LocaleFlag... localeFlag) throws NotSupportedLocaleException {
        // Flags are checked one by one, so set(a, b) with b unsupported leaves a set when the
        // exception is thrown.
        if (localeFlag == null || localeFlag.length == 0) {
            throw new IllegalArgumentException("localeFlag is empty.");
        }
        for (LocaleFlag f : localeFlag) {
            if (supportedFlags[f.ordinal()] == false) {
                throw new NotSupportedLocaleException(f + " isn't supported.");
            }
            setFlags[f.ordinal()] = true;
        }
    }

    @Override
    public void setAll() {
        for (int i = 0; i < setFlags.length; i++) {
            // Copies rather than sets true, so any set entry whose locale is unsupported becomes
            // false.
            setFlags[i] = supportedFlags[i];
        }
    }

    @Override
    public void setDefault(LocaleFlag localeFlag) throws NotSupportedLocaleException {
        if (localeFlag == null) {
            throw new NullPointerException("localeFlag is null.");
        }
        // Only a flag that is currently set can become the default.
        if (setFlags[localeFlag.ordinal()] == false) {
            throw new NotSupportedLocaleException(localeFlag + " isn't supported.");
        }
        defaultFlag = localeFlag;
    }

    @Override
    public void setSupported(LocaleFlag... localeFlag) {
        if (localeFlag == null || localeFlag.length == 0) {
            throw new IllegalArgumentException("localeFlag is empty.");
        }
        for (LocaleFlag f : localeFlag) {
            // Marks support only; a caller must still call set or setAll before selectFlag can
            // pick these flags.
            supportedFlags[f.ordinal()] = true;
        }
    }

    @Override
    public void setSupportedAll() {
        for (int i = 0; i < supportedFlags.length; i++) {
            supportedFlags[i] = true;
        }
    }

    @Override
    public Locale select(Locale locale) {
        return selectFlag(locale).locale;
    }

    @Override
    public LocaleFlag selectFlag(Locale locale) {
        // getInstance may give null for an unmatched locale, and a flag that is not set is treated
        // the same way.
        LocaleFlag setFlag = LocaleFlag.getInstance(locale);
        if (setFlag != null && setFlags[setFlag.ordinal()] == false) {
            setFlag = null;
        }

        if (setFlag == null) {
            // defaultFlag is returned without checking setFlags; unset, unsetAll and
            // unsetSupported clear it.
            setFlag = defaultFlag;
            if (setFlag == null) {
                // Takes the lowest-ordinal set flag. When nothing is set, for example right after
                // unsetAll, it throws.
                int index = 0;
                LocaleFlag[] flags = LocaleFlag.values();
                for (; index < setFlags.length; index++) {
                    if (setFlags[index]) {
                        setFlag = flags[index];
                        break;
                    }
                }
                if (setFlag == null) {
                    throw new RuntimeException("Supported locale doesn't exist.");
                }
            }
        }
        return setFlag;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(128);
        String className = getClass().getSimpleName();
        buf.append(className).append('{');
        buf.append("supportedFlags=[");
        for (boolean flag : supportedFlags) {
            // Every entry gets a trailing comma, giving for example "[true,false,]".
            buf.append(flag).append(',');
        }
        buf.append("], setFlags=[");
        for (boolean flag : setFlags) {
            buf.append(flag).append(',');
        }
        buf.append("], defaultFlag=").append(defaultFlag).append('}');
        return buf.toString();
    }

    @Override
    public void unset(LocaleFlag... localeFlag) {
        if (localeFlag == null || localeFlag.length == 0) {
            throw new IllegalArgumentException("localeFlag is empty.");
        }
        for (LocaleFlag f : localeFlag) {
            setFlags[f.ordinal()] = false;
            if (defaultFlag == f) {
                defaultFlag = null;
            }
        }
    }

    @Override
    public void unsetAll() {
        for (int i = 0; i < setFlags.length; i++) {
            setFlags[i] = false;
        }
        defaultFlag = null;
    }

    @Override
    public void unsetSupported(LocaleFlag... localeFlag) {
        if (localeFlag == null || localeFlag.length == 0) {
            throw new IllegalArgumentException("localeFlag is empty.");
        }
        for (LocaleFlag f : localeFlag) {
            int index = f.ordinal();

            supportedFlags[index] = false;
            if (setFlags[index]) {
                setFlags[index] = false;
            }
            if (defaultFlag == f) {
                defaultFlag = null;
            }
        }
    }

    @Override
    public void unsetSupportedAll() {
        for (int i = 0; i < supportedFlags.length; i++) {
            supportedFlags[i] = false;
            setFlags[i] = false;
        }
        defaultFlag = null;
    }

}
