/*
 * Getter and setter contract for a photo's animation state: an animation flag, scale, background
 * and foreground alpha, vertical translation, and a read-only top.
 */
package app.talnoren.ui;

public interface PhotoAnimatable {
    
    void setPhotoAnimation(boolean isAnimation);
    
    void setPhotoScale(float scale);
    
    void setPhotoBgAlpha(float alpha);
    
    void setPhotoFgAlpha(float alpha);
    
    void setPhotoTranslationY(float tr);
    
    float getPhotoTop();
    
    float getPhotoScale();
    
    float getPhotoBgAlpha();
    
    float getPhotoFgAlpha();
    
    float getPhotoTranslationY();
    
}
