package app.talnoren.ui;

// 提供 PhotoAnimatable 接口实例的接口
public interface AnimatableProvider {
    
    /**
     * 返回用于控制照片动画的 PhotoAnimatable 实例
     *
     * @return PhotoAnimatable 对象
     */
    PhotoAnimatable findAnimatable();
    
}
