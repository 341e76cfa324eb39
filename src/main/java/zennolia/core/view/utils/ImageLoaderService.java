/*
 * Loads an image on a worker thread through a JavaFX `Service`, returning the default image when
 * the URL is absent, the image reports an error, or loading throws. Each `createTask` builds a
 * fresh task over the same URL, so the service can be restarted. `getImageOnSuccess` then extracts
 * the image from the succeeded event.
 */
package zennolia.core.view.utils;

import java.util.Optional;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.scene.image.Image;

public class ImageLoaderService extends Service<Image> {

    private final Image m_defaultImage;
    private final Optional<String> m_imageUrl;

    public ImageLoaderService(Optional<String> imageUrl, Image defaultImage) {
        m_defaultImage = defaultImage;
        m_imageUrl = imageUrl;
    }

    @Override
    protected Task<Image> createTask() {
        Task<Image> task = new Task<Image>() {
            @Override
            protected Image call() {
                try{
                    return m_imageUrl.map(imageUrl -> {
                        // Without background loading this constructor blocks the worker thread
                        // until the load ends. Failures show up through `isError`, while an
                        // invalid URL throws and is handled by the catch.
                        Image image = new Image(imageUrl);
                        if(!image.isError()){
                            return image;
                        }
                        return m_defaultImage;
                    }).orElse(m_defaultImage);
                } catch (Exception exception){
                    System.err.println("ImageLoaderService imageUrl invalid: " + m_imageUrl);
                    exception.printStackTrace();
                    return m_defaultImage;
                }
            }
        };
        return task;
    }
    
	public static Image getImageOnSuccess(WorkerStateEvent workerStateEvent, Image defaultImage) {
		// The event source is the worker, so this reads the task's result; a non-`Image` or null
		// value falls back to `defaultImage`.
		Object value = workerStateEvent.getSource().getValue();
		if (value != null && value instanceof Image) {
			return (Image) value;
		}
		System.err.println("cannot get image from success ImageLoaderService");
		return defaultImage;
	}
	
}
