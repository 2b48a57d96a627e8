#include "Processor.h"

#include <algorithm>
#include <cstring>
#include <opencv2/imgproc.hpp>

static cv::Mat grey(const cv::Mat &rgb) {
  cv::Mat g, f;
  cv::cvtColor(rgb, g, cv::COLOR_RGB2GRAY);
  g.convertTo(f, CV_64F);
  return f;
}

Processor::Processor() : captures(0) {}

void Processor::opticalFlowInit(image_pool *pool, int img_w, int img_h) {
  reference = grey(pool->getImage(0));
  cv::createHanningWindow(window, reference.size(), CV_64F);
  moved = cv::Point2d(0, 0);
  captures = 0;
  origins.clear();
}

void Processor::follow(const cv::Mat &rgb) {
  cv::Mat frame = grey(rgb);
  // The shift of frame against reference: the scene's move in the image, against the view's.
  moved -= cv::phaseCorrelate(reference, frame, window);
  reference = frame;
}

void Processor::opticalFlow(image_pool *pool, int img_w, int img_h, int *capture, int *distx,
                            int *disty) {
  follow(pool->getImage(0));
  distx[0] = cvRound(moved.x);
  disty[0] = cvRound(moved.y);
}

void Processor::saveImage(int idx, image_pool *pool, unsigned char *bytes) {
  cv::Mat rgb = pool->getImage(idx);
  follow(rgb);
  cv::Mat out(rgb.size(), CV_8UC3, bytes);
  rgb.copyTo(out);
  origins[captures++] = cv::Point(cvRound(moved.x), cvRound(moved.y));
}

void Processor::makePanoUseOpticalFlow1(unsigned char *img1, unsigned char *img2, int index1,
                                        int index2, int img_w, int img_h, int img_w2, int img_h2,
                                        int *width, int *height) {
  cv::Mat a(img_h, img_w, CV_8UC3, img1), b(img_h2, img_w2, CV_8UC3, img2);
  cv::Point oa = origins[index1], ob = origins[index2];
  cv::Point o(std::min(oa.x, ob.x), std::min(oa.y, ob.y));
  int right = std::max(oa.x + img_w, ob.x + img_w2);
  int bottom = std::max(oa.y + img_h, ob.y + img_h2);
  pano = cv::Mat::zeros(bottom - o.y, right - o.x, CV_8UC3);
  a.copyTo(pano(cv::Rect(oa - o, a.size())));
  b.copyTo(pano(cv::Rect(ob - o, b.size())));
  origins[index1] = o;
  *width = pano.cols;
  *height = pano.rows;
}

void Processor::makePanoUseOpticalFlow2(unsigned char *img, int width, int height) {
  std::memcpy(img, pano.data, std::min((size_t) width * height * 3, pano.total() * 3));
}
