/*
 * Static game settings and drawable tables shared by every caller: a date that stays null until
 * assigned, an enabled flag that starts false, a delay of 60000 ms (one minute), and two fixed
 * arrays of drawable resource ids with six card backs and eighteen person images.
 */
package app.truco.cards;

import br.com.meldario.trucomobile.R;

import java.util.Date;

public class GameConstants {

    public static Date date;
    public static Boolean enabled = false;
    public static long delayMillis = 60000;

    /**
     * The array reference is final, but its elements can still be reassigned; valid indexes here
     * run from 0 to 5.
     */
    public static final int[] cardBackIds = new int[]{
            R.drawable.carta_limpa_0,
            R.drawable.carta_limpa_1,
            R.drawable.carta_limpa_2,
            R.drawable.carta_limpa_3,
            R.drawable.carta_limpa_4,
            R.drawable.carta_limpa_5
    };

    public static final int[] personIds = new int[]{
            R.drawable.person_agente,
            R.drawable.person_anjo,
            R.drawable.person_aviadora,
            R.drawable.person_bombeira,
            R.drawable.person_cavaleiro,
            R.drawable.person_chinesa,
            R.drawable.person_deusa,
            R.drawable.person_india,
            R.drawable.person_mago,
            R.drawable.person_mechicano,
            R.drawable.person_medico,
            R.drawable.person_policial,
            R.drawable.person_professor,
            R.drawable.person_professora,
            R.drawable.person_rainha,
            R.drawable.person_rei,
            R.drawable.person_roqueira,
            R.drawable.person_sheikh
    };
}
