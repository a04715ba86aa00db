package com.norbevia.cgs.FrameWork;

// The caller's side of a canvas, handed to CGSMain.createCanvas
public class CGSCanvasHost
{
}
