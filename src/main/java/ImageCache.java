/*
 * Keeps a registry of image names and resource paths, plus a list of loaded images. registerImages
 * fills the names and paths, choosing a size folder from the owner's screen size. The caller then
 * loads entries by index with loadImage, and getImage finds images by name. The three vectors are
 * matched by position. A name that was never registered is read straight from the resources on
 * every call and is not stored.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {

	/**
	 * Names, paths and images share indexes; paths hold resource paths without the leading slash
	 * or the .png suffix.
	 */
	private Vector names = new Vector();
	private Vector paths = new Vector();
	private Vector images = new Vector();
	public Game owner;

	/**
	 * owner must be set before this runs. For example, a 176x208 screen passes the 153-pixel check
	 * but not the 228-pixel one, so the sized sprites come from s11.
	 */
	public final void registerImages() {
		String imageFolder = "s09";

		if(this.owner.screenWidth >= 0x99 && this.owner.screenHeight >= 0x99) {
			imageFolder = "s11";
		}

		if(this.owner.screenWidth >= 0xe4 && this.owner.screenHeight >= 0xe4) {
			imageFolder = "s17";
		}

		for(int tankIndex = 0; tankIndex < 3; tankIndex++) {
			for(int direction = 0; direction < 4; direction++) {
				// The digits are the tank index followed by the direction, so index 1 facing 2
				// becomes tank12 with the path s11/tank12 on that screen.
				addEntryWithPath(new StringBuffer().append("tank").append(tankIndex).append(direction).toString(), new StringBuffer().append(imageFolder).append("/tank").append(tankIndex).append(direction).toString());
			}
		}

		for(int heartIndex = 0; heartIndex < 4; heartIndex++) {
			addEntryWithPath(new StringBuffer().append("h").append(heartIndex).toString(), new StringBuffer().append(imageFolder).append("/h").append(heartIndex).toString());
		}

		for(int explosionIndex = 0; explosionIndex < 3; explosionIndex++) {
			addEntry(new StringBuffer().append("ex").append(explosionIndex).toString());
		}
		
		for(int bonusIndex = 0; bonusIndex < 6; bonusIndex++) {
			addEntry(new StringBuffer().append("bns").append(bonusIndex).toString());
		}
                    
                    addEntryWithPath("b", new StringBuffer().append(imageFolder).append("/b").toString());
                        addEntryWithPath("s", new StringBuffer().append(imageFolder).append("/s").toString());
                        addEntryWithPath("f", new StringBuffer().append(imageFolder).append("/f").toString());
                        addEntryWithPath("w", new StringBuffer().append(imageFolder).append("/w").toString());
                        addEntryWithPath("x", new StringBuffer().append(imageFolder).append("/x").toString());

		addEntry("biglogo");
		addEntry("pnl");
		addEntry("pnc");
		addEntry("pnr");
		addEntry("mn");
	}

	public final int count() {
		return this.names.size();
	}

	private void addEntry(String name) {
		this.names.addElement(name);
		this.paths.addElement(name);
	}

	private void addEntryWithPath(String name, String path) {
		this.names.addElement(name);
		this.paths.addElement(path);
	}

	/**
	 * This appends rather than sets, so calling it for indexes 0, 1, 2 in turn keeps images
	 * aligned with names. A missing resource appends null.
	 */
	public final void loadImage(int index) {
		String path = (String) this.paths.elementAt(index);
		Image image = null;

		try {
			image = Image.createImage(new StringBuffer().append("/").append(path).append(".png").toString());
		} catch (IOException ioException) {

		}

		this.images.addElement(image);
	}

	private static Image readImage(String path) {
		Image image = null;

		try {
			image = Image.createImage(new StringBuffer().append("/").append(path).append(".png").toString());
		} catch(IOException ioException) {

		}
		
		return image;
	}

	/**
	 * A match reads images.elementAt for the same index, so that entry must already have been
	 * loaded.
	 */
	public final Image getImage(String name) {
		for(int index = 0; index < count(); index++) {
			if(name.equals(this.names.elementAt(index))) {
				return (Image) this.images.elementAt(index);
			}
		}
		
		return readImage(name);
	}
}
