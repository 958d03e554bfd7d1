package common.editor.model;

/**
 * How the three texts sit on one cake frame: the middle text, the asset font and colour of each
 * text, and each text's left and top, in the 720x1280 units the editor scales from.
 */
public class CakeTemplate {
    public String text1;
    public String font1, font2, font3;
    public String color1, color2, color3;
    public int left1, top1, left2, top2, left3, top3;

    public CakeTemplate(String text1, String font1, String font2, String font3, String color1, String color2,
                        String color3, int left1, int top1, int left2, int top2, int left3, int top3) {
        this.text1 = text1;
        this.font1 = font1;
        this.font2 = font2;
        this.font3 = font3;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.left1 = left1;
        this.top1 = top1;
        this.left2 = left2;
        this.top2 = top2;
        this.left3 = left3;
        this.top3 = top3;
    }
}
