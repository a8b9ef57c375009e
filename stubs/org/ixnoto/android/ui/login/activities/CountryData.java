// Stand-in replacement for the chat SDK's UI (called members only): countries offered by the phone
// number screens, with their calling codes.
package org.ixnoto.android.ui.login.activities;

public class CountryData {

    /**
     * Country names, in the order of codes.
     */
    public static final String[] names = {
            "Argentina", "Australia", "Austria", "Belgium", "Brazil", "Canada", "China", "Denmark",
            "Finland", "France", "Germany", "Greece", "India", "Ireland", "Israel", "Italy", "Japan",
            "Mexico", "Netherlands", "New Zealand", "Nigeria", "Norway", "Poland", "Portugal", "Russia",
            "South Africa", "South Korea", "Spain", "Sweden", "Switzerland", "Turkey", "United Kingdom",
            "United States"
    };

    /**
     * Calling codes without the "+", codes[i] belonging to names[i].
     */
    public static final String[] codes = {
            "54", "61", "43", "32", "55", "1", "86", "45",
            "358", "33", "49", "30", "91", "353", "972", "39", "81",
            "52", "31", "64", "234", "47", "48", "351", "7",
            "27", "82", "34", "46", "41", "90", "44",
            "1"
    };
}
