// Stand-in for Epic Fight's ClientAnimationProperties: only what this mod calls.
package yesman.epicfight.api.client.animation.property;

import yesman.epicfight.api.animation.property.AnimationProperty.StaticAnimationProperty;
import yesman.epicfight.api.client.animation.Layer;

public class ClientAnimationProperties {
    public static final StaticAnimationProperty<Layer.LayerType> LAYER_TYPE = new StaticAnimationProperty<>("layer_type");
    public static final StaticAnimationProperty<Layer.Priority> PRIORITY = new StaticAnimationProperty<>("priority");
    public static final StaticAnimationProperty<JointMaskEntry> JOINT_MASK = new StaticAnimationProperty<>("joint_mask");
}
