package app;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Sets the application going from App.startApp through the MIDlet's own hooks.
 */
class a
{
	a( final App app )
	{
		app.xConst();
		// The state-change exception from xCont is dropped, so construction always completes.
		try {
			app.xCont();
		} catch( MIDletStateChangeException e ) {
		}
	}
}
