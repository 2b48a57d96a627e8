// Stand-in for OpenCV for Android's image pool (libandroid-opencv): camera frames kept by index
// as RGB images, for the cvcamera library to read.
#ifndef IMAGE_POOL_H
#define IMAGE_POOL_H

#include <map>
#include <opencv2/core.hpp>

class image_pool {
public:
  // Image idx, RGB 8 bits a channel; empty when there is none.
  cv::Mat getImage(int idx);
  // Converts an NV21 frame of width x height and keeps it as image idx.
  void addYUV(const unsigned char *data, int idx, int width, int height);

private:
  std::map<int, cv::Mat> images;
};

#endif
