/*
 * Shows a paged tutorial over the game HUD, using tips parsed once from the tutorial string. Each
 * tip gives a page its text, a highlight box around a HUD element and a vertical position. paint
 * rewraps the text only after the page changes, then draws the HUD, the highlight and a boxed
 * block of centred lines. update adds frame time to both counters and acts on a key only when it
 * is not held, paging forward or back or leaving for screen 10.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TutorialPanel
{
    public MainCanvas canvas;
    public Font font;
    public int ticks;
    public int pageTicks;
    public int page;
    public int tipCount;
    public String[] tipTexts;
    public int[] tipPos;
    public int[] highlights;
    public int boxColor = 0;
    public int outlineColor = 3364266;
    public int textColor = 13413119;
    public int highlightColor = 16776994;
    private FontManager fm = FontManager.create();
    public int fontH;
    /**
     * Text wraps 4 pixels in from each screen edge.
     */
    public int wrapW = MainCanvas.screenWidth - 8;
    public String[] lines;
    public int numberOfLines;
    /**
     * Page whose wrapped text is in lines. The constructor sets it to -1 so the first paint wraps.
     */
    public int lastPage;

    public TutorialPanel(MainCanvas canvas, Font font)
    {
        this.ticks = 0;
        this.canvas = canvas;
        this.font = font;
        this.fontH = this.fm.lineHeight(1);
        try
        {
            // The text is "count@tip@tip...", each tip "text;highlight;position"; any parse failure
            // is logged and leaves the arrays partly built.
            String[] parts = Util.split(Strings.tutorialText, '@');
            this.tipCount = Util.parseInt(parts[0]);
            this.tipTexts = new String[this.tipCount];
            this.tipPos = new int[this.tipCount];
            this.highlights = new int[this.tipCount];
            this.page = 0;
            for (int i = 0; i < this.tipCount; i++)
            {
                String[] fields = Util.split(parts[(i + 1)], ';');
                this.tipTexts[i] = fields[0];
                this.highlights[i] = Util.parseInt(fields[1]);
                this.tipPos[i] = Util.parseInt(fields[2]);
            }
            this.lastPage = -1;
        } catch (Exception e)
        {
            Util.log(e, "init tutorial");
        }
    }

    public final void paint(Graphics gr)
    {
        if (this.lastPage != this.page)
        {
            this.lastPage = this.page;
            this.lines = MenuEntry.wrapText(this.tipTexts[this.page], this.wrapW, this.font);
            this.numberOfLines = this.lines.length;
        }
        MainCanvas.hud.paint(gr);
        // Highlight 0 draws no box; unknown values also draw nothing.
        if (this.highlights[this.page] != 0)
        {
            gr.setColor(this.highlightColor);
            switch (this.highlights[this.page])
            {
                case 1:
                    gr.drawRect(Layout.fuelX - 1, Layout.fuelY - 1, Layout.fuelWidth + 2, Layout.fuelHeight + 2);
                    break;
                case 2:
                    gr.drawRect(Layout.gaugeX - 1, Layout.gaugeY - 1, Layout.gaugeFrameW + 2, Layout.gaugeFrameH + 2);
                    break;
                case 3:
                    gr.drawRect(Layout.screenX - 1, Layout.screenY - 1, 60, 64);
                    break;
                case 4:
                    gr.drawRect(Layout.ledX[0] - 1, Layout.ledY[0] - 1, Layout.panelWidth + 2, Layout.panelHeight + 2);
            }
        }
        // Position 0 puts the box at the top, 1 centres it within 320 rows, and 2 ends it one row
        // above 320. For example, three 12-pixel lines give y 2, 142 or 283. Any other value
        // leaves y at 0.
        int totalHeight = this.numberOfLines * this.fontH;
        int y = 0;
        switch (this.tipPos[this.page])
        {
            case 0:
                y = 2;
                break;
            case 1:
                y = 320 - totalHeight >> 1;
                break;
            case 2:
                y = 320 - totalHeight - 1;
        }
        // x and the clip subtract the canvas offset so the box lines up with the visible screen.
        int x = 4 - MainCanvas.offsetX;
        gr.setClip(-MainCanvas.offsetX, -MainCanvas.offsetY, MainCanvas.screenWidth, MainCanvas.screenHeight);
        gr.setColor(this.boxColor);
        gr.fillRect(x - 4, y - 4, this.wrapW + 8, totalHeight + 8);
        gr.setColor(this.outlineColor);
        gr.drawRect(x - 4, y - 4, this.wrapW + 8, totalHeight + 8);
        gr.setColor(this.textColor);
        for (int i = 0; i < this.numberOfLines; i++)
        {
            // Each line is centred on x 120, with its width taken from the character count.
            int wx = 120 - (this.fm.textWidth(this.lines[i].length()) >> 1);
            this.fm.drawText(gr, wx, y, new StringBuffer(this.lines[i]));
            y += this.fm.lineHeight(1);
        }
    }

    public final void update()
    {
        this.ticks += MainCanvas.frameTime;
        this.pageTicks += MainCanvas.frameTime;
        handleInput();
    }

    private void handleInput()
    {
        int key = this.canvas.currentKey;
        // Held keys and the no-key value are ignored, and the input is released before acting on
        // the key.
        if ((this.canvas.keyHeld) || (key == 0))
        {
            return;
        }
        this.canvas.releaseInput();
        switch (key)
        {
            case -6:
            case -5:
            case -4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
                // Paging past the last tip leaves for screen 10, and pageTicks restarts for each
                // new page.
                this.page += 1;
                this.pageTicks = 0;
                if (this.page >= this.tipCount)
                {
                    this.canvas.setScreen(10);
                }
                return;
            case -3:
            case Canvas.KEY_NUM4:
                // Going back stops at the first page and leaves pageTicks running.
                if (this.page > 0)
                {
                    this.page -= 1;
                }
                return;
            // -7 leaves the tutorial at once.
            case -7:
                this.canvas.setScreen(10);
        }
    }
}
