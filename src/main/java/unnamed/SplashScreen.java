/*
 * Shows a splash image until a key press or the twentieth update tick opens the main menu.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Screen{

    Image splash;
    int ticks = 0;

    public SplashScreen(){
        try{
            splash = Image.createImage("/Splash.png");
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    public void paint(Graphics g){
        g.drawImage(splash,0,0,0);
        g.setColor(0xFFFFFF);
    }

    public void handleKey(int keyCode,int gameKey){
        new MainMenuScreen();
    }

    public boolean update(){
        ticks++;

        // Checks for exactly 20 so the menu opens once. update always returns false, so ticks
        // never trigger a repaint.
        if(ticks==20){
            new MainMenuScreen();
        }

        return false;
    }
}
