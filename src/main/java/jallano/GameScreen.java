/*
 * Forwards painting and keys to the GameRunner in ScreenRenderer.game, and does nothing until that
 * is set. Keys are routed by the runner's state number, with states 20 and 50 both going to the
 * battle. A state not listed ignores the key, but the screen is still repainted.
 */
package jallano;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's Canvas: paint hands over to GameRunner.paint, and each key goes to the handler of
 * the current state, then the screen is repainted.
 */
public class GameScreen extends Canvas {
    /**
     * Shared medium system font, which the battle also sets before drawing text.
     */
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    protected void paint(Graphics g) {
        if (ScreenRenderer.game != null) ScreenRenderer.game.paint(g);
    }

    protected void keyPressed(int keyCode) {
        GameRunner game = ScreenRenderer.game;
        if (game == null) return;
        switch (game.state) {
            case 2: ScreenRenderer.handleMainMenuKey(keyCode); break;
            case 3: ScreenRenderer.handleLoadMenuKey(keyCode); break;
            case 12: ScreenRenderer.handleMinimapKey(keyCode); break;
            case 14: ScreenRenderer.handleVictoryPanelKey(keyCode); break;
            case 15: ScreenRenderer.handleStoryPanelKey(keyCode); break;
            case 16: ScreenRenderer.handleUnitStatsKey(keyCode); break;
            case 18: ScreenRenderer.handleSkillPanelKey(keyCode); break;
            case 20: case 50: game.battle.keyPressed(keyCode); break;
            case 21: ScreenRenderer.handleEquipmentKey(keyCode); break;
            case 22: ScreenRenderer.handleIntroTextKey(keyCode); break;
            case 23: ScreenRenderer.handleControlsHelpKey(keyCode); break;
            case 24: ScreenRenderer.handleAboutPanelKey(keyCode); break;
            // The load error: any key goes back to the campaign list.
            case 25: game.state = 3; break;
            case 27: ScreenRenderer.handleNewGameDialogKey(keyCode); break;
        }
        // Every key repaints, so a change of state shows at once.
        repaint();
    }
}
