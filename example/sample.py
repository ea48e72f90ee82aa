# One of each statement and expression form that the parser knows.
def clamp(value, low, high):
    if value < low:
        return low
    elif value > high:
        return high
    else:
        return value

def wait():
	pass

numbers = [3, 14, 15, 92]
pair = (numbers[0], numbers[1:3])
first = (numbers[:1],)
double = lambda x: x * 2
for n in numbers:
    print(value=clamp(n, 0, 10))
i = 0
while i < 10:  # counts up
    i = i + 1
    if i == 5:
        break
sign = "positive" if i > 0 else 'negative'
print(double(i))
