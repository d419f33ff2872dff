/*
 * Plays Scenario 7 on a letterboxed landscape display. The screen shows a 3 by 3 grid (snappoint
 * ides 1 to 9) whose rows and columns form sums, and a tray of five loose tiles (ides 10 to 14).
 * Cells with tag -1 are fixed, and each open cell's tag is the value it was generated with. The
 * first test builds the generated solution, swaps two tiles to get a wrong grid, mends it and
 * confirms. The second test searches whole boards for a different tile placement that still makes
 * every sum true, and expects it to be accepted.
 */
package fenrovio.edu.william;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** On a letterboxed display (offset Y 88), where the tray tiles' colour is sampled from the bitmap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h800dp-land-mdpi")
public class Scen7Test {
    /**
     * The qualifiers set the display size, orientation and density through Robolectric, which
     * gives the letterboxed layout.
     */
    @Test
    public void theLooseTilesFillTheGridAWrongGridIsCrossedAndCanBeMended() {
        GameDriver driver = new GameDriver().toMainMenu();
        driver.startOnly(6);
        Scen7Screen screen = (Scen7Screen) driver.screen();
        assertEquals("gsTouchControl", driver.state());
        DESnapManager snaps = (DESnapManager) GameDriver.field(screen, "snapManager");
        DEPictureButton confirm = (DEPictureButton) GameDriver.field(screen, "confirmButton");
        DESprite man = (DESprite) GameDriver.field(screen, "goedFoutSprite");
        DESprite[] kruisen = (DESprite[]) GameDriver.field(screen, "kruisSprites");

        // every open cell (its tag is the value it wants) gets a loose tile with that value
        List<DESnappoint> cellen = new ArrayList<DESnappoint>();
        List<DESnappoint> tegels = new ArrayList<DESnappoint>();
        // Matches each open cell to the first unused tray slot with an equal tile value. The
        // contains check stops two cells with the same value from taking the same tile.
        for (int cel = 1; cel <= 9; cel++) {
            DESnappoint snap = snaps.getSnappointByIde(cel);
            if (snap.getTag() == -1)
                continue;
            for (int vak = 10; vak < 15; vak++) {
                DESprite tegel = snaps.getSnappointByIde(vak).getSprite();
                if (tegel != null && tegel.getTag() == snap.getTag() && !tegels.contains(snaps.getSnappointByIde(vak))) {
                    cellen.add(snap);
                    tegels.add(snaps.getSnappointByIde(vak));
                    break;
                }
            }
        }
        // Exactly five open cells must each find a tile, one for each tray slot.
        assertEquals(5, cellen.size());

        // first two tiles of different value change places: a wrong grid
        int a = 0, b = 1;
        // b moves to the first tile whose value differs from tile 0. If all five values were
        // equal, b would run past the list and get would throw.
        while (tegels.get(b).getSprite().getTag() == tegels.get(a).getSprite().getTag())
            b++;
        // Swapping the target cells of tiles a and b puts each of them on the other's cell. The
        // grid is then wrong in exactly those two cells.
        DESnappoint cellA = cellen.get(a);
        cellen.set(a, cellen.get(b));
        cellen.set(b, cellA);
        for (int i = 0; i < 5; i++)
            driver.drag(tegels.get(i), cellen.get(i));
        assertTrue(confirm.isEnabled());
        driver.tap(confirm);
        driver.framesUntilState("gsShowWrongAnswerDone");
        assertSame(man.getPixmap(2), man.getPixmap());
        // kruisen is indexed by cell ide minus one, so each of the two swapped cells must carry a
        // cross.
        assertTrue(kruisen[cellen.get(a).getIde() - 1].isVisible());
        assertTrue(kruisen[cellen.get(b).getIde() - 1].isVisible());

        // a touch allows another try: the two tiles change back through a free tray slot
        driver.tap(10, 10);
        assertEquals("gsTouchControl", driver.state());
        assertFalse(kruisen[cellen.get(a).getIde() - 1].isVisible());
        // Tray slot 10 is empty because all five tiles are on the grid. The order matters: cell a
        // is emptied first so that tile b can move onto it.
        DESnappoint vrij = snaps.getSnappointByIde(10);
        driver.drag(cellen.get(a), vrij);
        driver.drag(cellen.get(b), cellen.get(a));
        driver.drag(vrij, cellen.get(b));
        driver.tap(confirm);
        driver.framesUntilState("gsShowcorrectAnswerDone");
        assertSame(man.getPixmap(1), man.getPixmap());

        // a touch: a new grid, its loose tiles back in the tray
        driver.tap(10, 10);
        driver.frame(0.02f);
        assertSame(screen, driver.screen());
        assertEquals("gsTouchControl", driver.state());
        assertSame(man.getPixmap(0), man.getPixmap());
        // A new grid refills all five tray slots.
        for (int vak = 10; vak < 15; vak++)
            assertNotNull(snaps.getSnappointByIde(vak).getSprite());
    }

    /** Whether a op b = c, op coded as Scen7Screen codes it: 1 +, 2 -, 3 x, 4 :. */
    private static boolean som(int a, int op, int b, int c) {
        // Division holds only when it is exact: 6 : 2 = 3 is true because 2 * 3 == 6, and 7 : 2 =
        // 3 is false. The default branch takes every code other than 1 to 3.
        switch (op) {
            case 1: return a + b == c;
            case 2: return a - b == c;
            case 3: return a * b == c;
            default: return b != 0 && a == b * c;
        }
    }

    /**
     * For each open cell the tray slot (10 to 14) whose tile it gets in a grid whose three rows
     * and three columns are all true sums, but whose last cell is open and holds another value
     * than generated; null if there is none.
     */
    private static int[] andereGoedeGrid(DESnapManager snaps, Opgave[] opgave, String[] colbewerking) {
        // 3125 is 5^5: each code is five base-5 digits, and each digit picks the tray slot for one
        // open cell in grid order. Codes that use a slot twice are marked invalid, so only the 120
        // orders of the tiles pass.
        for (int code = 0; code < 3125; code++) {
            int[] vak = new int[9], waarde = new int[9];
            boolean[] gebruikt = new boolean[5];
            boolean geldig = true;
            for (int cel = 0, rest = code; cel < 9; cel++) {
                DESnappoint snap = snaps.getSnappointByIde(cel + 1);
                // Fixed cells take their value from their sprite and use no digit. The open cells
                // must number exactly five, one for each digit.
                if (snap.getTag() == -1) {
                    waarde[cel] = snap.getSprite().getTag();
                    continue;
                }
                int tegel = rest % 5;
                rest /= 5;
                geldig &= !gebruikt[tegel];
                gebruikt[tegel] = true;
                vak[cel] = 10 + tegel;
                waarde[cel] = snaps.getSnappointByIde(vak[cel]).getSprite().getTag();
            }
            // Row i is checked with opgave[i]'s operation. Column i maps its character through "
            // +-x:" to 1 to 4, the same codes som uses.
            for (int i = 0; i < 3; i++)
                geldig &= som(waarde[3 * i], opgave[i].getOperation(), waarde[3 * i + 1], waarde[3 * i + 2])
                        && som(waarde[i], " +-x:".indexOf(colbewerking[i]), waarde[i + 3], waarde[i + 6]);
            // Only a grid whose last cell is open and differs from that cell's generated value
            // counts, so the generated solution itself is never returned.
            if (geldig && snaps.getSnappointByIde(9).getTag() != -1 && waarde[8] != snaps.getSnappointByIde(9).getTag())
                return vak;
        }
        return null;
    }

    @Test
    public void anotherGridWhoseRowsAndColumnsAreTrueSumsIsRight() {
        GameDriver driver = new GameDriver().toMainMenu();
        // division only, where such boards come up more often than with the defaults
        SessionParams.getOperationList().clear();
        SessionParams.addOperation(SessionParams.Operation.opeDivision);
        driver.startOnly(6);
        int[] vak = null;
        // Tries up to 1000 boards. Each new board comes from activating scenario 6 again and
        // running one frame.
        for (int bord = 0; bord < 1000 && vak == null; bord++) {
            if (bord > 0) {
                driver.william.activateScenario(6);
                driver.frame(0.02f);
            }
            vak = andereGoedeGrid((DESnapManager) driver.field("snapManager"), (Opgave[]) driver.field("opgave"), (String[]) driver.field("colbewerking"));
        }
        assertNotNull("such a board comes up", vak);
        DESnapManager snaps = (DESnapManager) driver.field("snapManager");
        // Moves each open cell's chosen tile from its tray slot onto that cell.
        for (int cel = 0; cel < 9; cel++)
            if (snaps.getSnappointByIde(cel + 1).getTag() != -1)
                driver.drag(snaps.getSnappointByIde(vak[cel]), snaps.getSnappointByIde(cel + 1));
        driver.tap((DEPictureButton) driver.field("confirmButton"));
        // The screen must accept any grid with true sums, and show no crosses, even when it
        // differs from the generated one.
        assertEquals("gsShowCorrectAnswer", driver.state());
        for (DESprite kruis : (DESprite[]) driver.field("kruisSprites"))
            assertFalse(kruis.isVisible());
    }
}
