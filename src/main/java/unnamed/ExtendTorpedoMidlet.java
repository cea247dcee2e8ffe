/*
 * Puts an advert screen in front of the app's own screen at startup and remembers the app's screen
 * in originCanvas so that startOriginApp can switch back to it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import garraDex.garraDex_midlet;

public class ExtendTorpedoMidlet extends garraDex_midlet {
    
    AdvertTorpedoLi advSlip = AdvertTorpedoLi.Instance(this);
    
    /**
     * This is read when the object is built, so it can be null. It is filled in later by startApp
     * or startOriginApp.
     */
    Displayable originCanvas = Display.getDisplay(this).getCurrent();
    
    
     public void destroyApp(boolean unconditional) {
        super.destroyApp(unconditional);

    }

    public void pauseApp() {
       super.pauseApp();
    }

    public void startApp() {

        Displayable current = Display.getDisplay(this).getCurrent();

        // When the remembered screen is the advert itself, the advert check is skipped and the app
        // starts normally.
        if( originCanvas == advSlip ){
            super.startApp();
            return;
        }
        if(current != null && originCanvas == null) originCanvas = current;


        if(advSlip.isStartScreen()){
            Display.getDisplay(ExtendTorpedoMidlet.this).setCurrent(advSlip);
        }
        else{
           super.startApp();
        }
    }

    public void startOriginApp(){

        if(originCanvas == null){
            super.startApp();
            originCanvas = Display.getDisplay(this).getCurrent();
            // wait until the current screen is no longer the advert
            while (originCanvas == advSlip){
                originCanvas = Display.getDisplay(this).getCurrent();
            }
        }

        Display.getDisplay(this).setCurrent(originCanvas);
        // If the restored screen is not showing, the app is started again.
        if(!originCanvas.isShown()) super.startApp();

    }

    public void destroyOriginApp(){
        destroyApp(true);
    }

    
}
