#ifndef PROCESSOR_H
#define PROCESSOR_H

#include <map>
#include <opencv2/core.hpp>

#include "image_pool.h"

/**
 * Panorama capture by optical flow: measures how far the view has moved between preview frames,
 * records where each capture was taken, and stitches captures at the offsets between them.
 */
class Processor {
public:
  Processor();

  // Pool image 0 becomes the reference frame; displacement and capture positions start at zero.
  void opticalFlowInit(image_pool *pool, int img_w, int img_h);
  // Adds the move from the reference frame to pool image 0 to the running displacement and
  // writes it into distx[0], disty[0]; panning right, the scene moves left and distx grows.
  void opticalFlow(image_pool *pool, int img_w, int img_h, int *capture, int *distx, int *disty);
  // Copies pool image idx as RGB into bytes; the running displacement, brought up to that image,
  // becomes the position of the next capture.
  void saveImage(int idx, image_pool *pool, unsigned char *bytes);
  // Stitches img2 onto img1 at the offset between captures index1 and index2, the first captures
  // in each; keeps the result and reports its size.
  void makePanoUseOpticalFlow1(unsigned char *img1, unsigned char *img2, int index1, int index2,
                               int img_w, int img_h, int img_w2, int img_h2, int *width,
                               int *height);
  // Copies the last stitched result into img.
  void makePanoUseOpticalFlow2(unsigned char *img, int width, int height);

private:
  // Adds the move from the reference frame to rgb; rgb becomes the reference.
  void follow(const cv::Mat &rgb);

  cv::Mat reference;
  cv::Mat window;
  cv::Point2d moved;
  int captures;
  // Where each image's top left lies in the scene, by the number of its first capture.
  std::map<int, cv::Point> origins;
  cv::Mat pano;
};

#endif
