// Stand-in (stubs/) for Bukkit's Switch block data (levers and buttons).
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.FaceAttachable;
import org.bukkit.block.data.Powerable;

public interface Switch extends Directional, FaceAttachable, Powerable {}
